/*
 * Tests BankService.Stub with binders in this process. asInterface returns a local implementation
 * as it is or wraps any other binder in a proxy. The proxy's calls reach BankServiceExample.Teller
 * with the transaction codes and arguments Teller reads, and an exception written into a reply is
 * thrown again at the caller.
 */
package app.bank.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BankServiceTest {

	@Test
	public void asInterfaceGivesTheLocalServiceOrAProxy() {
		// A null binder gives a null interface.
		assertNull(BankService.Stub.asInterface(null));

		Local local = new Local();
		// A binder that attached itself under the descriptor is returned as it is, with no proxy
		// around it.
		assertSame(local, BankService.Stub.asInterface(local));

		Binder remote = new BankServiceExample.Teller();
		BankService proxy = BankService.Stub.asInterface(remote);
		// Teller attaches no interface, so asInterface builds a new proxy, which keeps the binder
		// as its asBinder result.
		assertNotSame(remote, proxy);
		assertSame(remote, proxy.asBinder());
	}

	@Test
	public void proxyCallsReachTheServiceWithTheirCodesAndArguments() throws Exception {
		BankService bank = BankService.Stub.asInterface(new BankServiceExample.Teller());
		assertTrue(bank.isAvailable());
		assertTrue(bank.verifyToken("t-100"));
		assertFalse(bank.verifyToken("t-7"));
		// Teller reverses the bytes, so {1, 2, 3} comes back as {3, 2, 1}; sign answers with the
		// algorithm, a colon and the data.
		assertArrayEquals(new byte[] {3, 2, 1}, bank.decrypt(new byte[] {1, 2, 3}));
		assertArrayEquals("SM2:ab".getBytes(), bank.sign("ab".getBytes(), "SM2"));
	}

	@Test
	public void aRemoteExceptionComesBackThrown() throws Exception {
		BankService bank = BankService.Stub.asInterface(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
				// Each call is answered with a written exception instead of a result, so the proxy
				// reads it from the reply and throws it in the calling thread with its message.
				reply.writeException(new IllegalStateException("card locked"));
				return true;
			}
		});
		try {
			bank.isAvailable();
			fail();
		} catch (IllegalStateException e) {
			assertEquals("card locked", e.getMessage());
		}
	}

	/** A service in this process, found under the descriptor. */
	static final class Local extends BankService.Stub {
		Local() {
			// Attaching the descriptor here is what lets asInterface find this object as a local
			// interface instead of making a proxy.
			attachInterface(this, BankServiceExample.DESCRIPTOR);
		}

		public boolean isAvailable() {
			return true;
		}

		public boolean verifyToken(String t) {
			return true;
		}

		public byte[] decrypt(byte[] data) {
			return data;
		}

		public byte[] sign(byte[] data, String signAlgo) {
			return data;
		}

		public IBinder asBinder() {
			return this;
		}
	}
}

package app.bank.service;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * Example (README): a client of the bank service calls it through Stub.asInterface. The serving side,
 * which is not part of this project, is played by Teller: it reads what was sent and answers.
 */
@RunWith(RobolectricTestRunner.class)
public class BankServiceExample {

	static final String DESCRIPTOR = "cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank";

	/** The serving side: available, accepts the token "t-100", reverses to decrypt, signs as algo:bytes. */
	static class Teller extends Binder {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
			data.enforceInterface(DESCRIPTOR);
			reply.writeNoException();
			if (code == 4) {
				reply.writeInt(1);
			} else if (code == 8) {
				reply.writeInt("t-100".equals(data.readString()) ? 1 : 0);
			} else if (code == 2) {
				byte[] bytes = data.createByteArray();
				byte[] reversed = new byte[bytes.length];
				for (int i = 0; i < bytes.length; i++) {
					reversed[i] = bytes[bytes.length - 1 - i];
				}
				reply.writeByteArray(reversed);
			} else if (code == 7) {
				byte[] bytes = data.createByteArray();
				reply.writeByteArray((data.readString() + ":" + new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
			} else {
				return false;
			}
			return true;
		}
	}

	@Test
	public void run() throws Exception {
		BankService bank = BankService.Stub.asInterface(new Teller());
		System.out.println("client: " + bank.getClass().getName());
		System.out.println("isAvailable: " + bank.isAvailable());
		System.out.println("verifyToken(t-100): " + bank.verifyToken("t-100") + ", verifyToken(t-7): " + bank.verifyToken("t-7"));
		System.out.println("decrypt(\"olleh\"): " + new String(bank.decrypt("olleh".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
		System.out.println("sign(\"order-1\", SM2): " + new String(bank.sign("order-1".getBytes(StandardCharsets.UTF_8), "SM2"), StandardCharsets.UTF_8));
	}
}

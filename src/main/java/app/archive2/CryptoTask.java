/*
 * Encrypts or decrypts one file in place on a worker thread, using a key derived from a 4 to 16
 * character password. doWork validates the input, derives the key and hands off to encryptFile or
 * decryptFile. Each of those streams the file through the cipher into a sibling file, then removes
 * the source only after a completed run. A SHA-256 digest of the key is recorded for each
 * encrypted path so decryption can reject a wrong password early. Cancellation is read from the
 * shared OperationStatus flag between chunks, and progress goes to the optional FileEventListener
 * set through onResult.
 */
package app.archive2;

import android.content.Context;
import android.util.Base64;

import app.common.FileEventListener;

import com.torvazo.fsexplorer.R;

import app.database.FileReferenceDao;

import app.explorer.RecentItem;

import app.files.CryptoKeys;

import app.files2.AppUtils;
import app.files2.FileUtils;
import app.files2.MediaStoreUtils;
import app.files2.StorageFile;
import app.files2.StreamUtils;
import app.files2.WorkerThread;

import app.browser.OperationStatus;

import app.model.EntryFlag;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

import app.crypto.CipherWrapper;

public class CryptoTask extends WorkerThread {

	private final StorageFile inputFile;
	private StorageFile outputFile;
	private final String password;
	private final boolean encrypt;
	/**
	 * Shared status: its flag is polled as the cancel signal in both copy loops, and its message
	 * carries the user-facing error text that onError keeps.
	 */
	private final OperationStatus result = new OperationStatus();
	/**
	 * Chunk size for the copy loops; each chunk read is reported to the listener through onTotal
	 * with its actual length.
	 */
	private int bufferSize = 2048;
	private FileEventListener listener;

	public CryptoTask(Context ctx, StorageFile inputFile, String password, boolean encrypt) {
		super(ctx);
		this.inputFile = inputFile;
		this.password = password;
		this.encrypt = encrypt;
	}

	private void encryptFile(StorageFile file, Key key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {

		InputStream is = null;
		CipherOutputStream os = null;

		// Output goes next to the source as its name plus ".crypto", e.g. notes.txt becomes
		// notes.txt.crypto, passed through withUniqueName before it is opened.
		StorageFile target = FileUtils.withUniqueName(new StorageFile(file.getParentFile(), file.getName() + ".crypto"));

		CipherWrapper cipherWrapper = CryptoKeys.wrapCipher(key);

		try {
			is = file.openInputStream();
			os = cipherWrapper.encryptStream(target.openOutputStream());

			final byte[] b = new byte[bufferSize];
			int length;
			// The loop ends at end of input or as soon as the status flag is set; a cancelled run
			// leaves a partial target that is removed after the streams close.
			while ((length = is.read(b)) != -1 && !result.isFlagSet()) {
				os.write(b, 0, length);
				if (listener != null) {
					listener.onTotal(length);
				}
			}
			os.flush();
		} catch (Exception ex) {
			// Any failure deletes the partial target before rethrowing; a missing cipher algorithm
			// also gets a message naming it, which onError then leaves in place.
			try {
				FileUtils.deleteOrDefer(target, true);
				if (ex instanceof NoSuchAlgorithmException) {
					result.setMessage(context.getString(R.string.algorithm_not_supported) + ": " + cipherWrapper.getAlgorithm());
				}
				throw ex;
			} finally {
				StreamUtils.closeQuietly(is);
				StreamUtils.closeQuietly(os);
			}
		} finally {
			StreamUtils.closeQuietly(is);
			StreamUtils.closeQuietly(os);
		}

		if (result.isFlagSet()) {
			// cancelled, remove output file
			FileUtils.deleteOrDefer(target, true);
		} else {

			// The source is deleted only on this completed path, so a failed or cancelled run
			// leaves the original file untouched.
			MediaStoreUtils.insertFileMedia(context.getContentResolver(), target);

			FileUtils.deleteOrDefer(file, true);
			MediaStoreUtils.deleteFileEntry(context.getContentResolver(), file);

			// The stored digest, not the key itself, is what decryptFile later compares against;
			// the entry is inserted only once per target path.
			String encodedKey = keyDigest(key);

			RecentItem entry = new RecentItem(EntryFlag.ENCRYPTED,
					target.getAbsolutePath(), new Date(), encodedKey);
			if (!FileReferenceDao.getInstance().exists(entry)) {
				FileReferenceDao.getInstance().insert(entry);
			}
			this.outputFile = target;
		}
	}

	private void decryptFile(StorageFile file, Key key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
		// A file with no record skips this check, so a wrong password can then only show up while
		// decrypting, where a BadPaddingException sets the check-your-password message.
		final RecentItem entry = FileReferenceDao.getInstance().find(EntryFlag.ENCRYPTED, file.getAbsolutePath());
		if (entry != null) {
			final String msg = context.getString(R.string.invalid_password);
			final String DBKey = entry.getPath();
			// The key is accepted if the stored value equals either its SHA-256 digest or its
			// plain Base64 encoding; a mismatch sets the invalid-password message and aborts
			// before any output file is created.
			if (!DBKey.equals(keyDigest(key))
					&& !DBKey.equals(Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP))) {
				result.setMessage(msg);
				throw new IllegalStateException("invalid password");
			}
		}

		InputStream is = null;
		OutputStream os = null;

		String fileName = file.getName();
		// Only a ".crypto" suffix is stripped, e.g. a.txt.crypto yields a.txt; any other name is
		// kept as is, and either way the result goes through withUniqueName.
		if (fileName.endsWith(".crypto")) {
			fileName = FileUtils.stripExtension(fileName);
		}

		StorageFile target = FileUtils.withUniqueName(new StorageFile(file.getParentFile(),
				fileName));

		CipherWrapper cipherWrapper = CryptoKeys.wrapCipher(key);

		try {
			is = cipherWrapper.decryptStream(file.openInputStream());
			os = target.openOutputStream();

			final byte[] b = new byte[bufferSize];
			int length;
			while ((length = is.read(b)) != -1 && !result.isFlagSet()) {
				os.write(b, 0, length);
				if (listener != null) {
					listener.onTotal(length);
				}
			}

			os.flush();
		} catch (Exception ex) {
			try {
				FileUtils.deleteOrDefer(target, true);
				// A wrong key on padded ciphertext typically fails at the final block with
				// BadPaddingException, so that case is reported as a password problem.
				if (ex instanceof BadPaddingException) {
					result.setMessage(context.getString(R.string.check_your_password));
				}
				throw ex;
			} finally {
				StreamUtils.closeQuietly(is);
				StreamUtils.closeQuietly(os);
			}
		} finally {
			StreamUtils.closeQuietly(is);
			StreamUtils.closeQuietly(os);
		}

		if (result.isFlagSet()) {
			// cancelled, remove output file
			FileUtils.deleteOrDefer(target, true);
		} else {

			MediaStoreUtils.insertFileMedia(context.getContentResolver(), target);
			MediaStoreUtils.scanFiles(context, target);

			FileUtils.deleteOrDefer(file, true);
			MediaStoreUtils.deleteFileEntry(context.getContentResolver(), file);

			// The record is removed by the source path, since that file no longer exists after a
			// successful decryption.
			FileReferenceDao.getInstance().delete(EntryFlag.ENCRYPTED, file.getAbsolutePath());
			this.outputFile = target;
		}
	}

	/**
	 * SHA-256 gives 32 bytes, which Base64 without line wrapping turns into a 44-character string;
	 * the same key always yields the same string, so it can be stored and compared.
	 */
	private static String keyDigest(Key key) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getEncoded());
		return Base64.encodeToString(digest, Base64.NO_WRAP);
	}

	@Override
	public void onError(Throwable th) {
		// Keeps a specific message set earlier, such as an unsupported algorithm or an invalid
		// password, and uses the generic failure text only when none was set.
		if (result.getMessage() == null) {
			result.setMessage(context.getString(R.string.operation_failed));
		}
	}

	@Override
	public OperationStatus getTaskState() {
		return result;
	}

	@Override
	public void onFinished() {
		if (listener != null) {
			listener.onItemAdded(result);
		}
	}

	@Override
	public void doWork() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, NoSuchPaddingException {
		if (!inputFile.isFile()) {
			throw new IllegalArgumentException("Invalid file: " + inputFile);
		}

		// Length is checked after the blank test, so e.g. "abc" (3 characters) and any
		// 17-character password are rejected before a key is derived.
		if (AppUtils.isBlank(password) || password.length() < 4 || password.length() > 16) {
			throw new IllegalArgumentException("Malformed password, use (4-16 chars)");
		}

		// Listener callbacks follow a fixed order: onEmpty before key derivation, then
		// onSizeChanged with the input length and onRename with the encrypting or decrypting text
		// just before streaming.
		if (listener != null) {
			listener.onEmpty();
		}

		Key key;

		try {
			key = CryptoKeys.deriveKey(password.toCharArray());
		} catch (Exception ex) {
			// Only a missing algorithm gets a specific message here; other derivation failures
			// propagate and receive the generic text in onError.
			if (ex instanceof NoSuchAlgorithmException) {
				result.setMessage(context.getString(R.string.algorithm_not_supported) + ": PBKDF2WithHmacSHA1");
			}
			throw ex;
		}

		if (listener != null) {
			listener.onSizeChanged(inputFile.getAbsolutePath(), inputFile.length());
			int msgResId = encrypt ? R.string.encrypting : R.string.decrypting;
			String msg = context.getString(msgResId);
			listener.onRename(msg, null);
		}

		if (encrypt) {
			encryptFile(inputFile, key);
		} else {
			decryptFile(inputFile, key);
		}

		result.setCancelled(!result.isFlagSet());
	}

	@Override
	public void onResult(FileEventListener listener) {
		// Every callback site checks the listener for null, so without this call the task still
		// runs but reports no progress.
		this.listener = listener;
	}

	/**
	 * Null until a run completes without cancellation; it is set only after the source has been
	 * deleted.
	 */
	public StorageFile getOutputFile() {
		return this.outputFile;
	}

}

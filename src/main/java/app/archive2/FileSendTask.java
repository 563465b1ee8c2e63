/*
 * Copies one StorageFile's bytes into a caller-supplied OutputStream on a worker thread, reporting
 * progress to an optional FileEventListener and recording the outcome in an OperationStatus.
 * doWork checks the status flag before opening the input and after every buffer read, so a set
 * flag stops the copy, and its finally block closes the output and the input however the copy
 * ends. onError fills in a default failure message only when none is present, and onFinished hands
 * the status to the listener. The listener has to be registered through onResult before doWork
 * runs, or no callbacks are made.
 */
package app.archive2;

import android.content.Context;

import app.browser.OperationStatus;
import app.common.FileEventListener;
import app.files2.StorageFile;
import app.files2.StreamUtils;
import app.files2.WorkerThread;

import com.torvazo.fsexplorer.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSendTask extends WorkerThread {

	private final StorageFile source;
	private final OutputStream output;
	private final OperationStatus state;
	private FileEventListener listener;
	/**
	 * Size of the read buffer in bytes; it is only assigned here, so every read asks for at most
	 * 2048 bytes.
	 */
	private int bufferSize = 2048;

	public FileSendTask(Context context, StorageFile source, OutputStream output) {
		super(context);
		this.source = source;
		this.output = output;
		this.state = new OperationStatus();
	}

	@Override
	public void onError(Throwable err) {
		// An earlier message is kept, so the generic failure text only fills an empty slot.
		if (state.getMessage() == null) {
			state.setMessage(context.getString(R.string.operation_failed));
		}
	}

	@Override
	public void onFinished() {
		if (listener != null)
			listener.onItemAdded(state);
	}
	
	@Override
	public void doWork() throws IOException {

        InputStream input = null;
		
		try {
            if (listener != null)
                listener.onEmpty();

            if (state.isFlagSet())
                return;

            if (listener != null) {
                listener.onSizeChanged(source.getAbsolutePath(), source.length());
                listener.onRename(context.getString(R.string.sending), null);
            }

            if (state.isFlagSet()) {
                return;
            }

            input = source.openInputStream();

            int c;
            byte[] buf = new byte[bufferSize];

            // A read may return fewer bytes than the buffer holds, so only c bytes are written and
            // reported; a 5000-byte file goes out as 2048, 2048 and 904.
            while ((c = input.read(buf)) != -1) {
                if (state.isFlagSet()) {
                    return;
                }
                output.write(buf, 0, c);
                if (listener != null)
                    listener.onTotal(c);
            }
	
		} finally {
			StreamUtils.closeQuietly(output);
            StreamUtils.closeQuietly(input);
		}

        // Reached only when the loop ends at end of stream; each early return above leaves the try
        // and skips this line.
        state.setCancelled(!state.isFlagSet());
	}

	@Override
	public OperationStatus getTaskState() {
		return state;
	}

	@Override
	public void onResult(FileEventListener listener) {
		this.listener = listener;
	}

}

package base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.model.ViewerType;

import com.torvazo.fsexplorer.MainActivity;

/**
 * Entry point for "Open with": another app's VIEW intent reaches a subclass, which only names its
 * viewer. The intent is handed on to MainActivity with the viewer type as "fs-intent-type", where
 * IntentRouter opens the gallery, archive viewer or text editor on the intent's file; this
 * activity then finishes.
 */
public abstract class BaseViewerActivity extends Activity {

    protected abstract ViewerType getViewerType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent source = getIntent();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(source.getAction());
        intent.setDataAndType(source.getData(), source.getType());
        if (source.getExtras() != null) {
            intent.putExtras(source.getExtras());
        }
        intent.putExtra("fs-intent-type", getViewerType());
        // The file's read grant goes with the intent; an already running MainActivity gets it
        // through onNewIntent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}

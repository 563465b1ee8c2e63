package reporting;

import app.files.FileSystemAccess;

/**
 * What the application installs at start under this name: the file-stream hook of the FTP server
 * (ContentFileSystem). It hands it on to FileSystemAccess, which the server's file views read.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void install(FileSystemAccess access) {
        FileSystemAccess.install(access);
    }
}

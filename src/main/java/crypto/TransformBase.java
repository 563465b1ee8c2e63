package crypto;

import java.io.InputStream;

/**
 * Base of the stream transformers: wraps input streams and output channels. Its params are the
 * ones the transformer's engines are built with.
 */
public abstract class TransformBase {
    protected final int version;
    protected TransformParams params;

    protected TransformBase(final int version) {
        this.version = version;
    }

    public TransformParams getParams() {
        return params;
    }

    public abstract InputStream wrapInputStream(InputStream in, TransformParams options);

    public abstract OutputChannel wrapOutputChannel(OutputChannel out, TransformParams options);
}

/*
 * Builds an HTTP request description from a URL, a name-keyed set of Params and a body type.
 * Callers add params, call resolveBodyType, then read the body either as form-encoded text from
 * getEncodedParams or as a multipart piece list from getMultipartBody. The multipart list holds
 * Strings and StorageFiles, and each piece's byte size is reported to the given SizeCounter.
 */
package app.browser;

import android.net.Uri;

import app.common.BodyType;
import app.common.Response;
import app.files2.AppUtils;
import app.files2.StorageFile;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestBuilder {

    private final Map files = new HashMap();
    /**
     * Because this is a HashMap, params are encoded in no fixed order.
     */
    private final Map params = new HashMap();
    private String url;
    private BodyType bodyType;


    private RequestBuilder(String url, BodyType bodyType) {
        this.url = url;
        this.bodyType = bodyType;
    }



    /**
     * Re-parses and rebuilds the URL on each call, so earlier query parameters stay and a repeated
     * key is appended again rather than replaced.
     */
    public RequestBuilder addQueryParam(String key, String value) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter(key, value);
        url = builder.build().toString();
        return this;
    }

    /**
     * The value comes from AppUtils.generateRandomString, and two calls add two token parameters.
     */
    public RequestBuilder addToken() {
        return addQueryParam("token", AppUtils.generateRandomString());
    }


    /**
     * Replaces the body type given at creation: any file param gives MULTIPART, other params give
     * ENCODED, and no params give EMPTY.
     */
    public RequestBuilder resolveBodyType() {
        if (hasParams()) {
            if (hasFile()) {
                bodyType = BodyType.MULTIPART;
            } else {
                bodyType = BodyType.ENCODED;
            }
        } else {
            bodyType = BodyType.EMPTY;
        }
        return this;
    }

    public Param[] getParams() {
        return (Param[]) params.values().toArray(new Param[0]);
    }

    public Param[] getFiles() {
        return (Param[]) files.values().toArray(new Param[0]);
    }

    public boolean hasFile() {
        for (Param param : (Collection<Param>) params.values()) {
            if (param.isFile()) {
                return true;
            }
        }
        return false;
    }



    /**
     * The body type stays BodyType.NONE until resolveBodyType runs.
     */
    public static RequestBuilder create(String url) {
        return createWithType(url, BodyType.NONE);
    }

    public static RequestBuilder createWithType(String url, BodyType bodyType) {
        return new RequestBuilder(url, bodyType);
    }

    /**
     * Returns null when there are no params; otherwise it joins name=value pairs with &,
     * URL-encoding only the values as UTF-8, e.g. a=1 and q="x y" give a=1&q=x+y.
     */
    private static String encodeParams(Param[] params) {
        try {
            if (params == null || params.length == 0) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < params.length; i++) {
                Param param = params[i];
                if (!param.isPrimitive()) {
                    throw new IllegalArgumentException("Invalid param (must be Primitive): " + param);
                }
                builder.append(param.getName());
                builder.append("=");
                builder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                if (i < params.length - 1) {
                    builder.append("&");
                }
            }
            return builder.toString();
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Strings count by getBytes in the platform default charset, files by length() and byte arrays
     * by array length; any other type adds nothing.
     */
    private static void writePart(List list, SizeCounter counter, Object data) {
        if (data instanceof String) {
            String str = (String) data;
            list.add(str);
            counter.add(str.getBytes().length);
        } else if (data instanceof StorageFile) {
            StorageFile file = (StorageFile) data;
            list.add(file);
            counter.add(file.length());
        } else if (data instanceof byte[]) {
            byte[] bytes = (byte[]) data;
            list.add(bytes);
            counter.add(bytes.length);
        }
    }

    /**
     * Returns null when there are no params, so no closing boundary is written either.
     */
    private static List buildMultipart(Param[] params, SizeCounter counter) {
        if (params == null || params.length == 0) {
            return null;
        }
        List primitiveList = new ArrayList();
        List complexList = new ArrayList();
        for (Param param : params) {
            if (param.isPrimitive()) {
                primitiveList.add(param);
            } else if (param.isFile()) {
                complexList.add(param);
            } else {
                throw new IllegalArgumentException("Invalid param (must be Primitive, FsFile or Binary): " + param);
            }
        }
        List list = new ArrayList();
        // All primitives share one part named params that holds the same text encodeParams makes;
        // the part is skipped when there are no primitives.
        String encoded = encodeParams((Param[]) primitiveList.toArray(new Param[0]));
        if (encoded != null) {
            // Each boundary line counts 9 bytes: two dashes, five asterisks and CRLF.
            writePart(list, counter, "--*****\r\n");
            writePart(list, counter, "Content-Disposition: form-data; name=\"params\"\r\n");
            writePart(list, counter, "\r\n");
            writePart(list, counter, encoded);
            writePart(list, counter, "\r\n");
        }
        for (Param param : (List<Param>) complexList) {
            Object v = param.getValue();
            if (v instanceof StorageFile) {
                StorageFile file = (StorageFile) v;
                String filename = file.getName();
                writePart(list, counter, "--*****\r\n");
                writePart(list, counter, "Content-Disposition: form-data; name=\"" + param.getName() + "\";filename=\"" + filename + "\"\r\n");
                writePart(list, counter, "\r\n");
                // The file object itself goes into the list; only its length is counted here.
                writePart(list, counter, file);
                writePart(list, counter, "\r\n");
            } else {
                // Param accepts no other value kinds, so this branch is never reached.
                throw new ClassCastException("Unk. param value: " + v.getClass());
            }
        }
        // The closing boundary adds two trailing dashes.
        writePart(list, counter, "--*****--\r\n");
        return list;
    }

    public String getEncodedParams() {
        return encodeParams(getParams());
    }

    public List getMultipartBody(SizeCounter counter) {
        return buildMultipart(getParams(), counter);
    }

    public Response getResponse() {
        return null;
    }

    public BodyType getBodyType() {
        return bodyType;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasParams() {
        return !params.isEmpty();
    }

    /**
     * Params are keyed by name, so a later param with the same name replaces the earlier one.
     */
    public RequestBuilder addParam(Param param) {
        params.put(param.getName(), param);
        return this;
    }

    @Override
    public String toString() {
        // Params print through Param.toString, which shows each value's class rather than its
        // value.
        return bodyType + ":\n" +
                "Spec:" + url + "\n" +
                "Params:" + Arrays.toString(getParams());
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates; the
        // RuntimeException return type lets callers write throw rethrowUnchecked(e).
        throw (T) thrown;
    }

}

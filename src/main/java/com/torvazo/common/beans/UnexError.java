/*
 * Carries an unexpected error's message, stack trace and cause, together with app package and
 * version and device build details. It moves them between Android components as a Parcelable and
 * renders them either as request parameters for a report or as a text block. The only constructor
 * reads from a Parcel, so its field order must match writeToParcel exactly. addToReport sends the
 * app fields as separate parameters and packs the device fields into one JSON string; toString
 * lays out the same data in headed sections separated by <br/> tags.
 */
package com.torvazo.common.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import app.browser.Param;
import app.browser.RequestBuilder;

public class UnexError implements Parcelable {

    private String message;                 // Error message
    private String stackTrace;              // Stack-trace
    private String cause;                   // The error cause if any
    private String packageName;             // Application package name
    private String versionName;             // Application version name
    private int versionCode;                // Application version code

    private String buildBrand;              // Device brand
    private String buildDevice;             // Name of the device
    private String buildModel;              // Model of the device
    private String buildId;                 // Build id
    private String buildProduct;            // Product name of the device
    private int buildVersionSdk;            // Android SDK version
    private String buildVersionRelease;     // Android version
    private String buildVersionIncremental; // Incremental build version

    /**
     * Strings and ints are read interleaved in exactly the order writeToParcel writes them; any
     * mismatch shifts every later field.
     */
    public UnexError(Parcel in) {
        message = in.readString();
        stackTrace = in.readString();
        cause = in.readString();
        packageName = in.readString();
        versionName = in.readString();
        versionCode = in.readInt();
        buildBrand = in.readString();
        buildDevice = in.readString();
        buildModel = in.readString();
        buildId = in.readString();
        buildProduct = in.readString();
        buildVersionSdk = in.readInt();
        buildVersionRelease = in.readString();
        buildVersionIncremental = in.readString();
    }

    /**
     * Parameters are added through chained addParam calls, and the cause is appended only
     * afterwards.
     */
    public void addToReport(RequestBuilder report) {
        report.addParam(new Param("message", message))
                .addParam(new Param("stack-trace", stackTrace))
                .addParam(new Param("package-name", packageName))
                .addParam(new Param("version-name", versionName))
                .addParam(new Param("version-code", versionCode));

        // A null cause adds no parameter at all, not an empty one.
        if (cause != null)
            report.addParam(new Param("cause", cause));

        // If building the JSON throws, the exception is swallowed and the report keeps the
        // parameters already added but gets no extra-data.
        try {
            // Device and firmware fields travel as one JSON object in the single extra-data
            // parameter; org.json removes a key whose value is null, so null fields are simply
            // absent.
            JSONObject data = new JSONObject();
            data.put("build-brand", buildBrand);
            data.put("build-device", buildDevice);
            data.put("build-model", buildModel);
            data.put("build-id", buildId);
            data.put("build-product", buildProduct);
            data.put("build-version-sdk", buildVersionSdk);
            data.put("build-version-release", buildVersionRelease);
            data.put("build-version-incremental", buildVersionIncremental);
            report.addParam(new Param("extra-data", data.toString()));
        } catch (JSONException ex) {
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Lines are separated by <br/> rather than newlines, so the layout shows only where that
        // markup is rendered; null strings appear as the text null.
        sb.append("# Message").append("<br/>")
                .append(message).append("<br/>").append("<br/>");

        sb.append("# Stack trace").append("<br/>")
                .append(stackTrace).append("<br/>");

        // The Cause section appears only for a non-null cause, as in addToReport.
        if (cause != null)
            sb.append("# Cause").append("<br/>")
                    .append(cause).append("<br/>");

        sb.append("<br/>").append("# App").append("<br/>")
                .append("Package: ").append(packageName).append("<br/>")
                .append("Version name: ").append(versionName).append("<br/>")
                .append("Version code: ").append(versionCode).append("<br/>");

        sb.append("<br/>").append("# Device").append("<br/>")
                .append("Brand: ").append(buildBrand).append("<br/>")
                .append("Device: ").append(buildDevice).append("<br/>")
                .append("Model: ").append(buildModel).append("<br/>")
                .append("Id: ").append(buildId).append("<br/>")
                .append("Product: ").append(buildProduct).append("<br/>");

        sb.append("<br/>").append("# Firmware").append("<br/>")
                .append("SDK: ").append(buildVersionSdk).append("<br/>")
                .append("Release: ").append(buildVersionRelease).append("<br/>")
                .append("Incremental: ").append(buildVersionIncremental).append("<br/>");

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(stackTrace);
        dest.writeString(cause);
        dest.writeString(packageName);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeString(buildBrand);
        dest.writeString(buildDevice);
        dest.writeString(buildModel);
        dest.writeString(buildId);
        dest.writeString(buildProduct);
        dest.writeInt(buildVersionSdk);
        dest.writeString(buildVersionRelease);
        dest.writeString(buildVersionIncremental);
    }

    public static final Parcelable.Creator<UnexError> CREATOR = new Parcelable.Creator<UnexError>() {
        public UnexError createFromParcel(Parcel in) {
            return new UnexError(in);
        }

        public UnexError[] newArray(int size) {
            return new UnexError[size];
        }
    };
}

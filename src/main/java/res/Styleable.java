package res;

import com.torvazo.fsexplorer.R;

/**
 * The attribute arrays that the views of com.torvazo.fsexplorer.comps read with
 * obtainStyledAttributes. The callers read the entries by position, so each array keeps the
 * order of R.styleable: RadarScanView holds centerColor, ringColor, ringCount, ringStrokeWidth,
 * sweepAlpha, sweepEndColor and sweepPeriod (0 to 6); ScanResultView holds icon, iconColor,
 * iconSize, scanColor, scanning, text, textColor and textSize (0 to 7).
 */
public abstract class Styleable {
    public static final int[] RadarScanView = R.styleable.RadarScanView;
    public static final int[] ScanResultView = R.styleable.ScanResultView;
}

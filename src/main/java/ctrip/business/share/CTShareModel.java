package ctrip.business.share;

import android.graphics.Bitmap;

import java.io.Serializable;

/** What to share: title, text, link, and an image (URL or bitmap); optionally a mini-program path. */
public class CTShareModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String message;
    private String webpageUrl;
    private String imageUrl;
    private transient Bitmap bitmap;
    private String miniProgramPath;
    private boolean showResultToast = true;

    public CTShareModel(String title, String message, String webpageUrl, String imageUrl) {
        this.title = title;
        this.message = message;
        this.webpageUrl = webpageUrl;
        this.imageUrl = imageUrl;
    }

    public CTShareModel(String title, String message, String webpageUrl, Bitmap bitmap) {
        this(title, message, webpageUrl, (String) null);
        this.bitmap = bitmap;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public void setMiniProgramPath(String miniProgramPath) {
        this.miniProgramPath = miniProgramPath;
    }

    public boolean isShowResultToast() {
        return showResultToast;
    }

    public void setShowResultToast(boolean showResultToast) {
        this.showResultToast = showResultToast;
    }

    /** The text shared through SMS, e-mail, clipboard and the system sheet: message and link. */
    public String getShareText() {
        StringBuilder sb = new StringBuilder();
        if (message != null && message.length() > 0) {
            sb.append(message);
        } else if (title != null) {
            sb.append(title);
        }
        if (webpageUrl != null && webpageUrl.length() > 0) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(webpageUrl);
        }
        return sb.toString();
    }
}

package vn.com.quadeno.drageventbutton;

/**
 * One button of the ExpandableSelector: its drawable, optional remote images (plain and with a
 * red dot), whether it is the first (toggle) button and whether it shows the red dot.
 */
public class ExpandableItem {
    private int backgroundId;
    private String urlImage;
    private String urlImageReddot;
    private boolean first;
    private boolean reddot;

    public ExpandableItem(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public int getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getUrlImageReddot() {
        return urlImageReddot;
    }

    public void setUrlImageReddot(String urlImageReddot) {
        this.urlImageReddot = urlImageReddot;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isReddot() {
        return reddot;
    }

    public void setReddot(boolean reddot) {
        this.reddot = reddot;
    }
}

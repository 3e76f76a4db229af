package co.galbelor.app.ui.dialog;

import java.io.Serializable;

/**
 * Travels with a dialog and comes back in its result as EXTRA_DIALOG_PARAMETERS, so the caller
 * knows which house or item the answer is about.
 */
public class DialogCallback implements Serializable {

    private long houseId;
    private String itemId;

    public long getHouseId() {
        return houseId;
    }

    public void setHouseId(long houseId) {
        this.houseId = houseId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}

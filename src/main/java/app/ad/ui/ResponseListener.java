package app.ad.ui;

import app.ad.model.Ad;

/**
 * Called with the Ad the user tapped in a list.
 */
public interface ResponseListener {
    void onAdSelected(Ad ad);
}

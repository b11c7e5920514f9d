package app.ad.ui;

import app.ad.model.Ad;

/**
 * Callback that receives a single Ad.
 */
public interface ResponseListener {
    void onResponse(Ad ad);
}

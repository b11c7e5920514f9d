/*
 * Callback that receives the Channel a user picks in a list.
 */
package app.ad.ui;

import app.ad.model.Channel;

public interface ItemListener {
    void onItemSelected(Channel channel);
}

/*
 * Callback for the city a user taps in a list.
 */
package app.ad.ui;

import app.ad.model.City;

public interface CityListener {
    void onCitySelected(City city);
}

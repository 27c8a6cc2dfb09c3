package com.calbevik.spyfallsms.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevik.spyfallsms.R;
import com.calbevik.spyfallsms.utils.Constants;

/**
 * The player's card: the place's image, name and role, or the spy card. It keeps the last location, so the card is
 * shown again whenever its view is made (also when a location arrives before the view exists).
 */
public class CardFragment extends Fragment {

    int image = Constants.NO_IMAGE;
    String place = "Waiting for a location...", role = "";
    ImageView ivLocation;
    TextView tvLocation, tvRole;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card, container, false);
        ivLocation = (ImageView) view.findViewById(R.id.ivLocation);
        tvLocation = (TextView) view.findViewById(R.id.tvLocation);
        tvRole = (TextView) view.findViewById(R.id.tvRole);
        showLocation();
        return view;
    }

    /**
     * Location -1 is the spy, any other value an index of Constants.PLACES. Both are looked up at once, so an unknown
     * place id fails in the caller and the card keeps what it showed.
     */
    public void setImageLocation(int location, String role) {
        int image = location == -1 ? Constants.SPY_RESOURCE : Constants.PLACES_RESOURCES[location];
        String place = location == -1 ? "You are the spy!" : Constants.PLACES[location];
        this.image = image;
        this.place = place;
        this.role = role;
        if (ivLocation != null)
            showLocation();
    }

    private void showLocation() {
        if (image != Constants.NO_IMAGE)
            ivLocation.setImageResource(image);
        tvLocation.setText(place);
        tvRole.setText(role);
    }
}

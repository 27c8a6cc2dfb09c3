/*
 * Builds the list of places a player can see. The list is a ListView created in code, with no
 * layout file, and is fed an ArrayAdapter over a prefix of Constants.PLACES. Each row gets the
 * matching image from Constants.PLACES_RESOURCES drawn to the left of its name. The prefix length
 * is read from Constants.isPRO once, when the view is created.
 */
package com.calbevik.spyfallsms.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevik.spyfallsms.utils.Constants;

import java.util.Arrays;

/**
 * The places in play, each name with its image: the first FREE_PLACES, or all of them in the Premium version.
 */
public class LocationsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int locationsSize = Constants.isPRO ? Constants.PLACES.length : Constants.FREE_PLACES;
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                Arrays.copyOf(Constants.PLACES, locationsSize)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The same position indexes both arrays, so PLACES and PLACES_RESOURCES must line
                // up index by index.
                view.setCompoundDrawablesWithIntrinsicBounds(Constants.PLACES_RESOURCES[position], 0, 0, 0);
                view.setCompoundDrawablePadding(16);
                return view;
            }
        });
        return listView;
    }
}

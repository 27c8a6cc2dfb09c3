package com.calbevik.spyfallsms;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.calbevik.spyfallsms.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    private String text(MenuActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsStatisticsAndRefreshesThemOnResume() {
        prefs().edit().putInt("games_played", 5).putInt("games_hosted", 3).putInt("games_joined", 2)
                .putInt("sms_sent", 12).commit();
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity activity = controller.get();
        assertEquals("Games played: 5", text(activity, R.id.tvGamesPlayed));
        assertEquals("Games hosted: 3", text(activity, R.id.tvGamesHosted));
        assertEquals("Games joined: 2", text(activity, R.id.tvGamesJoined));
        assertEquals("SMS sent: 12", text(activity, R.id.tvSMSSent));

        prefs().edit().putInt("games_played", 6).putInt("sms_sent", 15).commit();
        controller.pause().stop().restart().start().resume();
        assertEquals("Games played: 6", text(activity, R.id.tvGamesPlayed));
        assertEquals("SMS sent: 15", text(activity, R.id.tvSMSSent));
    }
}

/*
 * Main menu: opens hosting, joining or settings, shows saved play statistics, runs a tutorial on
 * first launch and sets up in-app billing. The statistics views are injected by ButterKnife after
 * setContentView and refreshed from shared preferences on each onResume, so counts written
 * elsewhere appear when the menu comes back to the front. Billing callbacks write the shared flag
 * Constants.isPRO: debug builds force it true, otherwise it follows whether "premium" is purchased
 * or owned. The BillingProcessor created in onCreate gets activity results first and is released
 * in onDestroy.
 */
package com.calbevik.spyfallsms.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.crashlytics.android.Crashlytics;
import com.calbevik.producttourlib.TutorialManager;
import com.calbevik.spyfallsms.R;
import com.calbevik.spyfallsms.utils.AppRater;
import com.calbevik.spyfallsms.utils.Constants;

import io.fabric.sdk.android.Fabric;

public class MenuActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    Toolbar toolbar;

    /**
     * Filled by the generated ViewBinder during ButterKnife.bind, so these are null before that
     * call and after unbind.
     */
    @Bind( R.id.tvGamesPlayed )
    TextView tvGamesPlayed;
    @Bind( R.id.tvGamesHosted )
    TextView tvGamesHosted;
    @Bind( R.id.tvGamesJoined )
    TextView tvGamesJoined;
    @Bind( R.id.tvSMSSent )
    TextView tvSMSSent;

    BillingProcessor bp;
    SharedPreferences sharedPreferences;

    /**
     * Becomes true once onBillingInitialized has run.
     */
    boolean readyToPurchase = false;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Crash reporting is started before the layout is inflated.
        Fabric.with( this, new Crashlytics() );
        setContentView( R.layout.activity_main );
        // Must follow setContentView, because the bound ids are looked up in the inflated layout.
        ButterKnife.bind( this );

        // Debug builds get premium from the start; initInAppPurchases and onBillingInitialized
        // apply the same rule again later.
        if( Constants.isDebug )
            Constants.isPRO = true;

        initToolbar();

        initElements();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById( R.id.toolbar );
        if( toolbar != null ) {
            setSupportActionBar( toolbar );
            getSupportActionBar().setDisplayHomeAsUpEnabled( false );
            getSupportActionBar().setHomeButtonEnabled( true );
        }
        getSupportActionBar().setTitle( "Main menu" );
    }

    private void initElements() {

        AppRater.app_launched( this );

        sharedPreferences = getSharedPreferences( Constants.PREFS_NAME, Context.MODE_PRIVATE );

        Button btnHost = (Button) findViewById( R.id.btnHostGame );
        btnHost.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent newIntent = new Intent( MenuActivity.this, HostActivity.class );
                startActivity( newIntent );
            }
        } );

        Button btnJoin = (Button) findViewById( R.id.btnJoinGame );
        btnJoin.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Opens GameActivity with no extras; HostActivity opens it with isHost and
                // participants.
                Intent newIntent = new Intent( MenuActivity.this, GameActivity.class );
                startActivity( newIntent );
            }
        } );

        ImageView btnSettings = (ImageView) findViewById( R.id.btnSettings );
        btnSettings.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent newIntent = new Intent( MenuActivity.this, SettingsActivity.class );
                startActivity( newIntent );
            }
        } );

        // The default of true makes a missing key count as first launch. Writing false right after
        // the tutorial means it appears only once.
        boolean firstLauch = sharedPreferences.getBoolean( Constants.PREFS_FIRST_LAUNCH, true );
        if( firstLauch ) {
            showTutorial();
            sharedPreferences.edit().putBoolean( Constants.PREFS_FIRST_LAUNCH, false ).commit();
        }

        initInAppPurchases();
    }

    @Override
    protected void onResume() {
        // Reads preferences on every resume, so counters updated while another activity was in
        // front show on return; sharedPreferences was already set in onCreate, which runs first.
        updateGameStatistics();

        super.onResume(); 
    }

    private void updateGameStatistics() {
        // A missing key reads as 0.
        int gamesPlayed = sharedPreferences.getInt( Constants.PREFS_GAMES_PLAYED, 0 );
        int gamesJoined = sharedPreferences.getInt( Constants.PREFS_GAMES_JOINED, 0 );
        int gamesHosted = sharedPreferences.getInt( Constants.PREFS_GAMES_HOSTED, 0 );
        int smsSent = sharedPreferences.getInt( Constants.PREFS_SMS_SENT, 0 );

        tvGamesPlayed.setText( "Games played: " + gamesPlayed );
        tvGamesHosted.setText( "Games hosted: " + gamesHosted );
        tvGamesJoined.setText( "Games joined: " + gamesJoined );
        tvSMSSent.setText( "SMS sent: " + smsSent );
    }

    private void showTutorial() {
        String help1 = "One player will choose host everyone else will select join game.";
        String help2 = "The host will enter all other participants phone numbers excluding himself.\nWARNING: The host will send one SMS/player/game!";
        String help3 = "In every game, one player will be the spy, everyone else will have an identical secret location( from a total of 26 ). " +
                "The spy wins if he guesses the location, Everyone else win if they find the spy.";
        String help4 = "Choose a random starting player; he will ask somebody " +
                "a question. Both the question and the answer must not be too obvious(the spy will get important information), but not too vague (you will be suspected as being a spy).";
        String help5 = "The player that responded will now ask somebody a question. At any time, anyone can accuse another player of being" +
                " the spy. For the accusation to be successful ALL players must approve it." ;
        String help6 = "Each game should be timed(5 - 10 minutes). Game plays best with about 7 - 8 people(5 players minimum for a balanced game)." ;

        // Pages appear in the order they are added, each with a title, text, image and background
        // colour.
        TutorialManager manager = new TutorialManager( MenuActivity.this );
        manager.addTutorialPage( "Getting started", help1, R.drawable.tutorial1, Color.parseColor( "#0097A7" ) );
        manager.addTutorialPage( "Hosting a game", help2, R.drawable.tutorial2, Color.parseColor( "#26A69A" ) );
        manager.addTutorialPage( "Game objective", help3, R.drawable.tutorial3, Color.parseColor( "#0097A7" ) );
        manager.addTutorialPage( "How to play", help4, R.drawable.tutorial4, Color.parseColor( "#66BB6A" ) );
        manager.addTutorialPage( "Accusing others", help5, R.drawable.tutorial5, Color.parseColor( "#0097A7" ) );
        manager.addTutorialPage( "Suggestions", help6, R.drawable.tutorial6, Color.parseColor( "#26A69A" ) );
        manager.showTutorial();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.menu_main, menu );

        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings item is consumed by returning true; all other items go to the superclass.
        if( id == R.id.action_settings ) {
            return true;
        }

        return super.onOptionsItemSelected( item );
    }

    private void initInAppPurchases() {

        String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY_PART1";
        base64EncodedPublicKey += "YOUR_BASE64_PUBLIC_KEY_PART2";

        // Sets the flag before billing reports anything. Non-debug builds stay non-premium until
        // onBillingInitialized or onPurchaseHistoryRestored updates it.
        Constants.isPRO = Constants.isDebug;
        // This activity is passed as the handler, so billing events arrive at the callbacks below.
        bp = new BillingProcessor( this, base64EncodedPublicKey, this );
    }


    @Override
    public void onProductPurchased( String s, TransactionDetails transactionDetails ) {
    }

    @Override
    public void onPurchaseHistoryRestored() {

        // check the owned products for the premium one
        boolean hasPremium = false;

        for( String sku : bp.listOwnedProducts() ) {
            Log.d( "PURCHASE", "Owned Managed Product: " + sku );
            // The match ignores case, so an owned product id spelled "Premium" also counts.
            if( sku.compareToIgnoreCase( "premium" ) == 0 ) {
                hasPremium = true;
            }
        }

        // Overwrites the flag with the result of this scan alone.
        Constants.isPRO = hasPremium;
    }

    @Override
    public void onBillingError( int i, Throwable throwable ) {
    }

    @Override
    public void onBillingInitialized() {

        // Debug builds stay premium; otherwise the flag follows the purchase state of the
        // "premium" product.
        if( Constants.isDebug )
            Constants.isPRO = true;
        else
            Constants.isPRO = bp.isPurchased( "premium" );

        readyToPurchase = true;
    }


    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // The billing processor sees each result first; only results it does not handle reach the
        // superclass.
        if( !bp.handleActivityResult( requestCode, resultCode, data ) )
            super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onDestroy() {
        // bp is only assigned in initInAppPurchases, so it is checked before release.
        if( bp != null )
            bp.release();

        super.onDestroy();
    }
}

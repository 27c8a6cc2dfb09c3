/*
 * Runs one round screen of an SMS-based Spyfall game. When the host taps for a new location,
 * newGame picks a place, spies and roles, texts each contact their card, and feeds the host's own
 * card through onEvent. Joining players get their card through the same onEvent path, either from
 * the "location" intent extra or from MessageEvents posted while the activity is registered on
 * EventBus. participantsDetails.list order is shared by the resend dialog, spy selection and
 * message sending, and index list.size() stands for the host. A Handler-driven countdown timer,
 * usage counters in SharedPreferences, and banner and interstitial ads for non-PRO builds run
 * alongside.
 */
package com.calbevik.spyfallsms.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pierry.simpletoast.SimpleToast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.codetroopers.betterpickers.numberpicker.NumberPickerBuilder;
import com.codetroopers.betterpickers.numberpicker.NumberPickerDialogFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.calbevik.notificationlib.CloudManager;
import com.calbevik.spyfallsms.R;
import com.calbevik.spyfallsms.fragments.CardFragment;
import com.calbevik.spyfallsms.fragments.LocationsFragment;
import com.calbevik.spyfallsms.model.ContactDetails;
import com.calbevik.spyfallsms.model.MessageEvent;
import com.calbevik.spyfallsms.model.ParticipantsDetails;
import com.calbevik.spyfallsms.utils.Constants;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class GameActivity extends AppCompatActivity {

    /**
     * Number of most recent locations newGame refuses to pick again. Its retry loop keeps drawing
     * until it finds a place outside this history, so it relies on the playable pool being larger
     * than this.
     */
    static final int RANDOM_BUFFER_SIZE = 15;
    public static final String AD_UNIT_ID_BANNER = "ca-app-pub-0000000000000000/1111111111";
    public static final String AD_UNIT_ID_FULLSCREEN = "ca-app-pub-0000000000000000/2222222222";
    final int TIMER_BACKGROUND = R.drawable.drawable_timer;
    Toolbar toolbar;
    Button buttonNewLocation;
    ParticipantsDetails participantsDetails = new ParticipantsDetails();
    ImageButton ibPlayPause, ibReset;
    CardFragment cardFragment;
    LocationsFragment locationsFragment;
    LinearLayout layoutTimer, layoutHostPanel, layoutAds;
    MaterialDialog confirmResetDialog, resendDialog;
    String[] namesList;
    /**
     * Counts cards shown through onEvent in this activity instance; every third one schedules a
     * promotion or an interstitial.
     */
    public int gamesPlayed = 0;
    boolean isHost, listShown = false;
    /**
     * Indices of recently used locations, newest first, trimmed to RANDOM_BUFFER_SIZE entries.
     */
    ArrayList<Integer> randomList = new ArrayList<>();
    MediaPlayer mediaPlayer;
    SharedPreferences sharedpreferences;

    CloudManager cloudManager;

    Random random;

    // Ads

    AdView adView;

    AdRequest adRequest;
    InterstitialAd mInterstitialAd;

    // Timer related
    Runnable updateTimerMethod;
    TextView tvTimer;
    /**
     * isCountdown decides whether a tick subtracts elapsed time. isPlaying mirrors the play/pause
     * button and is cleared by stopTimer.
     */
    boolean isCountdown = true, isInputTypeIncrement = true, isPlaying = false;
    /**
     * millisTimer is the remaining time in milliseconds, millisCountDownInitial is the value a
     * reset returns to, and intervalTimer is the tick period in milliseconds.
     */
    long millisCountDownInitial, millisCountDown, millisTimer, intervalTimer = 200;
    Handler handlerTimer = new Handler();
    /**
     * millisStart is the wall-clock time of the last tick or of the last start, so each tick
     * subtracts the real time that passed.
     */
    long millisStart = 0, millisTemp = 0;

    /**
     * Spy count requested by the host; newGame caps it at the number of players including the
     * host.
     */
    int spiesCount = 1;
    Button btnSpies, btnResend;
    /**
     * Spy indices for the current round: 0..n-1 are contacts in participantsDetails.list and n is
     * the host.
     */
    List<Integer> selectedSpies = new ArrayList<>();
    List<Integer> rolesList = new ArrayList<>();
    /**
     * The host's own message for the current round. It stays empty until newGame runs, and
     * resendLocationTo uses that to tell that no round has started.
     */
    String ownMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        // Keeps the display awake so the round timer and card stay visible during play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initToolbar();
        initElements();
        showFragment(cardFragment);
        // A player who opened the game from an SMS arrives with the message in this extra. It goes
        // through onEvent, the same path as EventBus messages.
        String messageLocation = getIntent().getStringExtra("location");
        if (messageLocation != null)
            onEvent(new MessageEvent(messageLocation));
        showAds();
        cloudManager = new CloudManager(this);
        // Prepares the promotion notification that onBackPressed and the every-third-game callback
        // in onEvent may show later.
        cloudManager.checkForUpdates("http://promotion.example/promotion/promotion.php");
    }

    /**
     * Init toolbar with title
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        getSupportActionBar().setTitle("Good luck!");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TAG", "On resume = ");
    }

    @Override
    public void onBackPressed() {
        cloudManager.showNotificationIfPossible();
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest extras when an
        // already running activity receives another location.
        setIntent(intent);
        String messageLocation = intent.getStringExtra("location");
        Log.d("TAG", "On new Intent = " + messageLocation);
        if (messageLocation != null) {
            onEvent(new MessageEvent(messageLocation));
        }
    }

    /**
     * Init the control, set initial data...
     */
    private void initElements() {
        sharedpreferences = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        random = new Random();
        // The participants extra is ParticipantsDetails as JSON. namesList is built in the same
        // order, so indices chosen in the resend dialog map directly to list entries.
        String participantsString = getIntent().getStringExtra("participants");
        if (participantsString != null) {
            Gson gson = new Gson();
            participantsDetails = gson.fromJson(participantsString, ParticipantsDetails.class);
            namesList = new String[participantsDetails.list.size()];
            for (int i = 0; i < participantsDetails.list.size(); i++)
                namesList[i] = participantsDetails.list.get(i).name;
        }
        cardFragment = new CardFragment();
        locationsFragment = new LocationsFragment();
        mediaPlayer = MediaPlayer.create(this, R.raw.ring);

        // Confirmation dialog for resetting the timer
        confirmResetDialog = new MaterialDialog.Builder(GameActivity.this)
                .title("Reset confirmation")
                .content("Are you sure you want to reset the current timer?")
                .positiveText("Yes")
                .negativeText("No")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        stopTimer();
                        if (isCountdown) {
                            layoutTimer.setBackgroundResource(TIMER_BACKGROUND);
                            layoutTimer.setEnabled(true);
                            millisTimer = millisCountDownInitial;
                        }
                        setTimeText(millisTimer);
                    }
                })
                .build();
        // Multi-choice list of player names. autoDismiss is off so tapping Clear only empties the
        // selection, and the selection callback sends and then dismisses the dialog itself.
        resendDialog = new MaterialDialog.Builder(GameActivity.this)
                .title("Resend location to:")
                .items(namesList)
                .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        resendLocationTo(which);
                        dialog.dismiss();
                        return true;
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                              @Override
                              public void onNeutral(MaterialDialog dialog) {
                                  dialog.clearSelectedIndices();
                              }
                          }
                )
                .positiveText("Send")
                .autoDismiss(false)
                .neutralText("Clear")
                .build();

        buttonNewLocation = (Button) findViewById(R.id.btnNewLocation);
        buttonNewLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newGame();
            }
        });
        btnSpies = (Button) findViewById(R.id.btnSpies);
        btnSpies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing the spy count is only offered in the PRO build.
                if (!Constants.isPRO) {
                    SimpleToast.error(GameActivity.this, "This feature requires Premium version");
                } else {
                    NumberPickerBuilder npb = new NumberPickerBuilder()
                            .setFragmentManager(getSupportFragmentManager())
                            .setStyleResId(R.style.BetterPickersDialogFragment);
                    npb.addNumberPickerDialogHandler(new NumberPickerDialogFragment.NumberPickerDialogHandler() {
                        @Override
                        public void onDialogNumberSet(int reference, int number, double decimal, boolean isNegative, double fullNumber) {
                            // Stored as picked; newGame limits it to the player count.
                            spiesCount = number;
                            btnSpies.setText("Spies: " + spiesCount);
                        }
                    });
                    npb.show();
                }
            }
        });
        btnResend = (Button) findViewById(R.id.btnResend);
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Constants.isPRO) {
                    SimpleToast.error(GameActivity.this, "This feature requires Premium version");
                } else {
                    // Clears the previous selection so each resend starts with nobody ticked.
                    resendDialog.clearSelectedIndices();
                    resendDialog.show();
                }

            }
        });
        layoutTimer = (LinearLayout) findViewById(R.id.layoutTimer);
        layoutTimer.setBackgroundResource(TIMER_BACKGROUND);
        layoutTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberPickerBuilder npb = new NumberPickerBuilder()
                        .setFragmentManager(getSupportFragmentManager())
                        .setStyleResId(R.style.BetterPickersDialogFragment);
                npb.addNumberPickerDialogHandler(new NumberPickerDialogFragment.NumberPickerDialogHandler() {
                    @Override
                    public void onDialogNumberSet(int reference, int number, double decimal, boolean isNegative, double fullNumber) {
                        // The picked number is the duration in minutes
                        int hh = number / 60;
                        int mm = number % 60;
                        int ss = 0;
                        tvTimer.setText(String.format("%02d", hh) + " : " + String.format("%02d", mm) + " : " + String.format("%02d", ss));
                        millisTimer = hh * 3600 + mm * 60 + ss;
                        millisTimer *= 1000;
                        millisCountDownInitial = millisTimer;
                    }
                });
                npb.show();

            }
        });
        ibReset = (ImageButton) findViewById(R.id.ibReset);
        ibPlayPause = (ImageButton) findViewById(R.id.ibPlayPause);
        ibPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero countdown is refused. While the timer runs the timer box is disabled so
                // the duration can't be changed mid-run, and pausing re-enables it.
                if (isCountdown && millisTimer == 0) {
                    SimpleToast.error(GameActivity.this, "Countdown duration cannot be 0");
                } else {
                    isPlaying = !isPlaying;
                    if (isPlaying) {
                        startTimer();
                        if (isCountdown) {
                            layoutTimer.setBackgroundColor(Color.TRANSPARENT);
                            layoutTimer.setEnabled(false);
                        }
                    } else {
                        stopTimer();
                        if (isCountdown) {
                            layoutTimer.setBackgroundResource(TIMER_BACKGROUND);
                            layoutTimer.setEnabled(true);
                        }
                    }

                }
            }
        });
        ibReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmResetDialog.show();
            }
        });
        // Each tick subtracts the real time since the previous tick rather than intervalTimer. A
        // tick that arrives 250 ms late removes 250 ms, not 200. The remaining time is clamped at
        // zero before it is displayed.
        updateTimerMethod = new Runnable() {
            @Override
            public void run() {
                millisTemp = System.currentTimeMillis();
                long deltaMillis = millisTemp - millisStart;
                if (isCountdown) {
                    millisTimer -= deltaMillis;
                    millisCountDown = millisTimer;
                }
                millisStart = millisTemp;
                if (millisTimer < 0)
                    millisTimer = 0;
                setTimeText(millisTimer);

                // The runnable reposts itself only while time remains. At zero it plays the ring,
                // stops, and restores the timer box so a new duration can be picked.
                if (millisTimer > 0)
                    handlerTimer.postDelayed(this, intervalTimer);
                else {
                    mediaPlayer.start();
                    isPlaying = false;
                    stopTimer();
                    layoutTimer.setBackgroundResource(TIMER_BACKGROUND);
                    layoutTimer.setEnabled(true);
                }
            }
        };
        tvTimer = (TextView) findViewById(R.id.tvTimer);

        // The default duration is one minute per contact. For example, 4 contacts show "00 : 04 :
        // 00" and give 240 s, or 240,000 ms. The += relies on millisTimer still being 0 at this
        // point.
        tvTimer.setText(String.format("%02d", 0) + " : " + String.format("%02d", participantsDetails.list.size()) + " : " + String.format("%02d", 0));
        millisTimer += participantsDetails.list.size() * 60;
        millisTimer *= 1000;
        millisCountDownInitial = millisTimer;

        layoutHostPanel = (LinearLayout) findViewById(R.id.layoutHostPannel);
        // Only the host sees the host control panel; joining players just view their card.
        isHost = getIntent().getBooleanExtra("isHost", false);
        if (!isHost) {
            layoutHostPanel.setVisibility(View.GONE);
        } else {
            layoutHostPanel.setVisibility(View.VISIBLE);
        }
        layoutAds = (LinearLayout) findViewById(R.id.layoutAds);

    }

    /**
     * Set timer text from long milli secconds
     *
     * @param millisTimer
     */
    private void setTimeText(long millisTimer) {
        int seconds = (int) (millisTimer / 1000) % 60;
        int minutes = (int) ((millisTimer / (1000 * 60)) % 60);
        int hours = (int) ((millisTimer / (1000 * 60 * 60)) % 24);
        tvTimer.setText(String.format("%02d", hours) + " : " + String.format("%02d", minutes) + " : " + String.format("%02d", seconds));
    }

    /**
     * Start the timer
     */
    private void startTimer() {
        ibPlayPause.setImageResource(R.drawable.pause);
        millisStart = System.currentTimeMillis();
        handlerTimer.postDelayed(updateTimerMethod, intervalTimer);
    }

    /**
     * Stop the timer
     */
    private void stopTimer() {
        isPlaying = false;
        ibPlayPause.setImageResource(R.drawable.play);
        handlerTimer.removeCallbacks(updateTimerMethod);
    }

    /**
     * Sends with no sent or delivery intents, and the SMS counter goes up on every call whatever
     * the outcome of the send.
     */
    private void sendSMS(String phoneNumber, String message) {
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phoneNumber, null, message, null, null);
        incrementCounter(Constants.PREFS_SMS_SENT);
    }

    /**
     * Replaces whatever is in the container, so the card and the locations list are never shown
     * together.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.layoutContainer, fragment);
        fragmentTransaction.commit();
    }

    /**
     * In the PRO build nothing here runs and mInterstitialAd stays null, which
     * showFullscreenAdIfAvailable checks for.
     */
    private void showAds() {
        if (!Constants.isPRO) {
            layoutAds.setVisibility(View.VISIBLE);

            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AD_UNIT_ID_BANNER);

            adRequest = new AdRequest.Builder().
                    addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
                    addTestDevice("B0CB2FB354AD2BAC5E0FA6529E4FC15D").
                    addTestDevice("4E2475389C8B458FDF86E1368D97FD6D").
                    addTestDevice("8050CF454CF250C4963401A8A991AE47").
                    addTestDevice("E32CC6A70062C6313877130BBFE729A1").
                    addTestDevice("6210ADD4BB4333FF6293CB4E19939B05").
                    addTestDevice("70AF3199D6339F16FE4172061B3D8549").
                    addTestDevice("33728C23638FEF0F7BAD1FDEDEBE5FE6").
                    addTestDevice("9197F90F811A698D047DFA02CD548D78").
                    addTestDevice("22A7A2726731510A119F73601C5ADF7D").
                    addTestDevice("993065E57FCE15155DC90ADD0A3460E8").
                    addTestDevice("E2ECB1F45283CC8A6FADC6E5B5796C4B").
                    build();
            adView.loadAd(adRequest);
            layoutAds.addView(adView);

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(AD_UNIT_ID_FULLSCREEN);
            requestNewInterstitial();
            // After an interstitial closes, the next one is loaded so one is ready later. A failed
            // load is retried after Constants.INTERSTITAL_REFRESH milliseconds.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestNewInterstitial();
                        }
                    }, Constants.INTERSTITAL_REFRESH);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });

        }
    }

    private void requestNewInterstitial() {
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the interstitial only when one exists and has finished loading; otherwise it does
     * nothing.
     */
    private void showFullscreenAdIfAvailable() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TAG", "On start = ");
        // Registering in onStart and unregistering in onStop means onEvent only receives posted
        // MessageEvents while the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        Log.d("TAG", "On stop = ");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A running countdown must not tick or ring once the screen is gone.
        handlerTimer.removeCallbacks(updateTimerMethod);
        // MediaPlayer.create returns null when the sound can't be prepared.
        if (mediaPlayer != null)
            mediaPlayer.release();
        super.onDestroy();
    }

    private void newGame() {
        // Non-PRO builds draw only from the first FREE_PLACES entries of PLACES.
        int locationsSize = Constants.PLACES.length;
        if (!Constants.isPRO)
            locationsSize = Constants.FREE_PLACES;
        int randomLocation = random.nextInt(locationsSize);
        // Draws again until the index is not among the recent locations, so a place used in the
        // last RANDOM_BUFFER_SIZE rounds is not repeated.
        while (randomList.contains(randomLocation))
            randomLocation = random.nextInt(locationsSize);
        // The newest index goes to the front and the oldest are dropped from the end, keeping at
        // most RANDOM_BUFFER_SIZE entries.
        randomList.add(0, randomLocation);
        while (randomList.size() > RANDOM_BUFFER_SIZE) {
            randomList.remove(randomList.size() - 1);
        }

        String selectedPlace = Constants.PLACES[randomLocation];

        // Select spies
        selectedSpies.clear();
        // Draws distinct indices from 0..size, where size is the host, until the capped spy count
        // is reached. With 4 contacts and 2 spies, any 2 of 0..4 are chosen; if 4 is among them
        // the host is a spy.
        while (selectedSpies.size() < Math.min(spiesCount, participantsDetails.list.size() + 1)) {
            int randSpy = random.nextInt(participantsDetails.list.size() + 1);
            if (!selectedSpies.contains(randSpy))
                selectedSpies.add(randSpy);
        }

        // Select Roles
        int rolesCount = (participantsDetails.list.size() + 1) - spiesCount;
        rolesList.clear();
        for (int i = 0; i < rolesCount; i++)
            rolesList.add(i % Constants.ROLES[randomLocation].length);
        Collections.shuffle(rolesList);

        // Prepare messages
        for (int i = 0; i < participantsDetails.list.size(); i++) {
            ContactDetails currentPlayer = participantsDetails.list.get(i);
            if (selectedSpies.contains(i)) {
                // Spy message
                currentPlayer.isSpy = true;
                currentPlayer.location = -1;
                if (Constants.isPRO) {
                    currentPlayer.role = "Master spy";
                } else {
                    currentPlayer.role = "Roles not used!";
                }
                currentPlayer.messageToSend = "SPYFALL|-1|SPY|" + currentPlayer.role;
            } else {
                // Normal message
                currentPlayer.isSpy = false;
                currentPlayer.location = randomLocation;
                if (Constants.isPRO) {
                    // Each non-spy contact takes the front role index, which is removed below, so
                    // no two non-spies draw the same entry.
                    currentPlayer.role = Constants.ROLES[randomLocation][rolesList.get(0)];
                } else {
                    currentPlayer.role = "Roles not used!";
                }
                currentPlayer.messageToSend = "SPYFALL|" + randomLocation + "|" + selectedPlace + "|" + currentPlayer.role;
                rolesList.remove(0);
            }

        }
        // Texts every contact in list order; each send also bumps the SMS counter.
        for (int i = 0; i < participantsDetails.list.size(); i++) {
            ContactDetails currentPlayer = participantsDetails.list.get(i);
            sendSMS(currentPlayer.phone, currentPlayer.messageToSend);
        }
        ownMessage = "";

        // Index list.size() is the host. If the host is not a spy, it takes the role left at the
        // front after all contacts have taken theirs.
        if (selectedSpies.contains(participantsDetails.list.size())) {
            // Spy message
            String ownRole = "Roles not used!";
            if (Constants.isPRO)
                ownRole = "Master spy";
            ownMessage = "SPYFALL|-1|SPY|" + ownRole;
        } else {
            // Normal message
            String ownRole = "Roles not used!";
            if (Constants.isPRO) {
                ownRole = Constants.ROLES[randomLocation][rolesList.get(0)];
            }
            ownMessage = "SPYFALL|" + randomLocation + "|" + selectedPlace + "|" + ownRole;
        }

        // The host's card goes through the same parsing as a received SMS, which also updates the
        // game counters.
        onEvent(new MessageEvent(ownMessage));

        // The button is disabled for 2.5 seconds so a double tap can't start a second round and
        // send a second batch of messages.
        buttonNewLocation.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonNewLocation.setEnabled(true);
            }
        }, 2500);
    }

    /**
     * Resends the stored messages from the current round to the chosen players; indices come from
     * the resend dialog and match participantsDetails.list.
     */
    public void resendLocationTo(Integer[] playerIndexes) {
        if (ownMessage.length() == 0)
            SimpleToast.error(GameActivity.this, "No round is started yet...");
        else {
            for (int i = 0; i < playerIndexes.length; i++) {
                ContactDetails currentPlayer = participantsDetails.list.get(playerIndexes[i]);
                sendSMS(currentPlayer.phone, currentPlayer.messageToSend);
            }
        }
    }

    /**
     * EventBus delivers posted MessageEvents here; onCreate, onNewIntent and newGame call it
     * directly. Messages have the form "SPYFALL|location|place|role", with three parts meaning no
     * role.
     */
    public void onEvent(MessageEvent event) {
        try {
            // split takes a regular expression, and a bare "|" would be alternation. Pattern.quote
            // makes it a literal separator, so "SPYFALL|-1|SPY|Master spy" yields four parts.
            String[] locationParts = event.message.split(Pattern.quote("|"));
            String receivedRole;
            if (locationParts.length == 3) {
                // Normal location
                receivedRole = "Roles not used!";
            } else if (locationParts.length == 4) {
                // Role sent...
                receivedRole = locationParts[3];
            } else {
                // Something broken
                new MaterialDialog.Builder(GameActivity.this)
                        .title("Invalid location")
                        .content("Received location data seems broken. Make sure the app is updated and try resending the location!")
                        .positiveText("OK")
                        .show();
                return;
            }
            // Part 1 is the location index, or -1 for a spy. Text that is not a number throws and
            // reaches the catch below, which shows the same error dialog.
            int location = Integer.parseInt(locationParts[1]);
            if (cardFragment == null)
                onCreate(null);
            cardFragment.setImageLocation(location, receivedRole);
            gamesPlayed++;
            // Every third card, after 6.5 seconds, the promotion notification is preferred, and
            // the interstitial is the fallback.
            if (gamesPlayed % 3 == 0) {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cloudManager.canShowNotification()) {
                            cloudManager.showNotificationIfPossible();
                        } else {
                            showFullscreenAdIfAvailable();
                        }
                    }
                }, 6500);
            }
            // Every shown card counts as played and also as hosted or joined, depending on the
            // isHost extra.
            incrementCounter(Constants.PREFS_GAMES_PLAYED);
            if (isHost)
                incrementCounter(Constants.PREFS_GAMES_HOSTED);
            else
                incrementCounter(Constants.PREFS_GAMES_JOINED);

        } catch (Exception e) {
            new MaterialDialog.Builder(GameActivity.this)
                    .title("Invalid location")
                    .content("Received location data seems broken. Make sure the app is updated and try resending the location!")
                    .positiveText("OK")
                    .show();
        }
    }

    /**
     * listShown records which fragment is in the container, so each call switches to the other
     * one.
     */
    private void toggleLocation() {
        listShown = !listShown;
        if (listShown)
            showFragment(locationsFragment);
        else
            showFragment(cardFragment);
    }

    /**
     * Read, increment and write. A missing key counts from 0, and commit writes synchronously
     * before returning.
     */
    private void incrementCounter(String preferenceName) {
        int count = sharedpreferences.getInt(preferenceName, 0);
        count++;
        sharedpreferences.edit().putInt(preferenceName, count).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_game, menu);

        return true;
    }

    /**
     * Home closes the screen; any item not handled here goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.actionToggleLocation) {
            toggleLocation();
        } else if (id == android.R.id.home) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}

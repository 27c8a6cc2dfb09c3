/*
 * Shared static tables and keys for the game: PLACES, ROLES and PLACES_RESOURCES are parallel
 * arrays read by the same place index, so entry i of each describes one location. The remaining
 * fields are SharedPreferences key names, Intent extra keys, ad timings in milliseconds and two
 * feature flags. Most fields are public static and not final, so any code can reassign them at
 * runtime, and every reader then sees the new value.
 */
package com.calbevik.spyfallsms.utils;

import com.calbevik.spyfallsms.R;

public class Constants {
    /**
     * Negative marker for no image, distinct from the -1 that ContactDetails uses for an unset
     * location.
     */
    public static final int NO_IMAGE = -2;
    /**
     * Default role text given to each new ContactDetails, kept until a real role is assigned.
     */
    public static final String NO_ROLE_MESSAGE = "Roles not used!";


    /**
     * Indices 0 to 37 of PLACES, Airplane through Zoo, form the normal set; index 38, Amusement
     * park, onward are the extra places.
     */
    public static int FREE_PLACES = 38;    // number of normal places without additionals

    /**
     * Holds 50 names whose position is the place number shared with ROLES and PLACES_RESOURCES, so
     * a place added or removed here must change at the same position in both other arrays, or
     * every later index maps to the wrong roles and image.
     */
    public static String[] PLACES = {
            "Airplane", "Arena", "Bank", "Bar", "Battlefield", "Casino", "Cathedral", "Circus", "Court Room",
            "Desert Island", "Factory", "Hospital", "Laboratory", "Market", "Mars", "Pirate ship", "Police station",
            "Prison", "Restaurant", "School", "Sewer", "Space station", "Submarine", "Subway", "Swimming pool",
            "Theatre", "Birthday party", "Camping", "Castle", "Cinema", "Gas station", "Horse racing", "Hotel",
            "Library", "Museum", "Park", "Train", "Zoo", "Amusement park", "Beauty salon", "Car race", "Cemetery",
            "Coal mine", "Elevator", "Flower shop", "Forest", "Gym", "Marathon", "Stable", "Wedding"
    };


    /**
     * Row i lists the roles for PLACES[i]; rows differ in length, for example the Sewer row has
     * two entries and the Restaurant row eight, so any pick must stay within the chosen row's own
     * length.
     */
    public static String[][] ROLES = {
            {"Business Class Passenger", "Coach Passenger", "Copilot", "Flight Attendant", "Flight Engineer", "Pilot", "Stowaway"},
            {"Gladiator", "Slave", "Master", "Emperor", "Spectator", "Gambler", "Archer"},
            {"Armored Car Driver", "Robber", "Consultant", "Customer", "Branch Manager", "Security Guard", "Teller"},
            {"Bartender","Waiter", "Client", "Security guard", "Singer", "Cleaner"},
            {"General", "Drill Sergent", "Soldier", "Chef", "Medic", "Radio chief", "Rifleman", "Grenadier"},
            {"Gambler", "Administrator", "Dealer", "Bartender", "Bouncer", "Cardsharp", "Head of Security"},
            {"Priest", "Tourist", "Sinner", "Bishop", "Choir singer", "Beggar"},
            {"Acrobat", "Animal Tamer", "Circus-Goer", "Clown", "Juggler", "Knife Thrower", "Magician"},
            {"Judge", "Accused", "Victim", "Prosecutor", "Lawyer", "Security guard", "Writer"},
            {"Survivor", "Tribe Chief", "Shaman", "Hunter", "Cannibal"},
            {"Owner", "Worker", "Truck Driver", "Engineer", "Cleaner", "Security"},
            {"Nurse", "Patient", "Physician", "Surgeon", "Head Physician", "Intern", "Pathologist"},
            {"Researcher", "Assistant", "Chemist", "Electrician", "Test subject"},
            {"Salesman", "Buyer", "Flower guy", "Beggar", "Thief"},
            {"Astronaut", "Alien", "Navigator", "Radio Operator", "Sonar Operator"},
            {"Shackled Prisoner", "Slave", "Cabin Boy", "Cook", "Gunner", "Seaman", "Swashbuckling Captain"},
            {"Suspect", "Detective", "Journalist", "Lieutenant", "Attorney", "Beat Cop", "Criminal Lawyer"},
            {"Convict", "Guardian", "Medic", "Director", "Escapist", "Convict Leader", "New guy"},
            {"Waiter", "Food Critic", "Musician", "Customer", "Busboy", "Head Chef", "Bouncer", "Hostess"},
            {"Gym Teacher", "Janitor", "Math Teacher", "Principal", "Security Guard", "Student", "Lunch lady"},
            {"Sewer Worker", "Begger"},
            {"Alien", "Mission Commander", "Space Tourist", "Pilot", "Doctor", "Mechanical Engineer", "Research Engineer"},
            {"Commander", "Cook", "Electrical Officer", "Navigator", "Radio Operator", "Sailor", "Sonar Operator"},
            {"Conductor", "Guard", "Traveler", "Ticket guy", "Beggar"},
            {"Child", "Great swimmer", "Lifeguard", "Ice Cream Seller", "Pool waitress", "Bartender", "Cleaner"},
            {"Actor", "Audience Member", "Coatroom Attendant", "Director", "Prompter", "Stage Hand", "Usher"},
            {"Birthday person", "Friend", "Mom", "Clown", "Stranger", "Didn't bring a gift", "Bartender", "DJ"},
            {"Retired person", "Child", "Tourist", "Drunk"},
            {"King", "Queen", "Prince", "Slave", "Traitor", "Knight", "Chef", "Soldier"},
            {"Food vendor", "Annoying audience", "Movie goer", "Actor", "Projector operator", "Cleaner", "Security", "Manager"},
            {"Cashier", "Client", "Cleaner"},
            {"Millionaire", "Rider", "Bookie", "Trainer", "Model", "Gambler", "Teller", "Mistress"},
            {"Door man", "Receptionist", "Room service", "Customer", "Manager", "Bellman", "Bartender"},
            {"Internet user", "Librarian", "Professor", "Student", "Researcher", "Cleaner", "Reader", "University student"},
            {"Manager", "Ticket guy", "Tour guide", "Cleaner", "Security", "Snack Vendor", "Archaeologist", "Guard"},
            {"Child", "Runner", "Animal lover", "Reader", "Guardian"},
            {"Traveler", "Ticket guy", "Traveller without ticket", "Conductor", "Rude loud traveller"},
            {"Caretaker", "General Manager", "Guide", "Janitor", "Vendor", "Veterinarian", "Visitor"},
            {"Visitor", "Gift shop seller", "Repair man", "Guardian"},
            {"Customer, "},
            {"Driver", "Spectator", "Medical team", "Sponsor"},
            {"Caretaker", "Visitor", "Ghost"},
            {"Worker", "Production supervisor", "Utility operator", "Safety specialist"},
            {""},
            {""},
            {""},
            {""},
            {""},
            {""},
            {""},
    };


    /**
     * Drawable per place in PLACES order; for example index 20 is Sewer in PLACES,
     * R.drawable.sewer here and the Sewer row in ROLES.
     */
    public static int[] PLACES_RESOURCES = {
            R.drawable.airplane, R.drawable.arena, R.drawable.bank, R.drawable.bar,
            R.drawable.battlefield, R.drawable.casino, R.drawable.cathedral, R.drawable.circus, R.drawable.court_room,
            R.drawable.desert_island, R.drawable.factory, R.drawable.hospital, R.drawable.laboratory, R.drawable.market,
            R.drawable.mars, R.drawable.pirate_ship, R.drawable.police_station, R.drawable.prison, R.drawable.restaurant,
            R.drawable.school, R.drawable.sewer, R.drawable.space_station, R.drawable.submarine, R.drawable.subway,
            R.drawable.swimming_pool, R.drawable.theatre, R.drawable.birthday_party, R.drawable.camping, R.drawable.castle,
            R.drawable.cinema, R.drawable.gas_station, R.drawable.horse_racing, R.drawable.hotel, R.drawable.library,
            R.drawable.museum, R.drawable.park, R.drawable.train, R.drawable.zoo, R.drawable.amusement_park,
            R.drawable.beauty_salon, R.drawable.car_race, R.drawable.cemetery, R.drawable.coal_mine, R.drawable.elevator,
            R.drawable.flower_shop, R.drawable.forest, R.drawable.gym, R.drawable.marathon, R.drawable.stable, R.drawable.wedding,
    };

    /**
     * Kept apart from PLACES_RESOURCES, so no place index can select this image.
     */
    public static int SPY_RESOURCE = R.drawable.spy;

    /**
     * Mutable flags, false by default; code elsewhere can switch them at runtime, and every reader
     * then sees the change.
     */
    public static boolean isDebug = false;
    public static boolean isPRO = false;

    // sharedprefs
    public static String PREFS_NAME = "prefs";
    /**
     * Key names inside the prefs file; whatever reads or writes a value must use the same
     * constant, or it lands under another key.
     */
    public static String PREFS_FIRST_LAUNCH = "first_launch";
    public static String PREFS_SHOWED_TUTORIAL = "showed_tutorial";
    public static String PREFS_LAST_PARTICIPANTS = "last_participants";
    public static String PREFS_ADS_LAST_TIME_SHOWED = "ads_last_time_showed";
    public static String PREFS_GAMES_PLAYED = "games_played";
    public static String PREFS_GAMES_HOSTED = "games_hosted";
    public static String PREFS_GAMES_JOINED = "games_joined";
    public static String PREFS_SMS_SENT = "sms_sent";


    // intents
    public static final String EXTRA_LOCATION = "location";
    /**
     * Extra names shared by the code that fills an Intent and the code that reads it; final,
     * unlike the preference keys.
     */
    public static final String EXTRA_PARTICIPANTS = "participants";


    /**
     * 10 * 60 * 1000 gives 600,000 milliseconds, well within int range.
     */
    public static int TIME_ADS_INTERVAL = 10 * 60 * 1000; // every 10 minutes
    /**
     * 60 * 1000 gives 60,000 milliseconds.
     */
    public static int INTERSTITAL_REFRESH = 60 * 1000; // every minute
}

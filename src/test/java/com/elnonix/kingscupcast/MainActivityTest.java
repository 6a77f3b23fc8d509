/*
 * Plays the game through MainActivity's screen. A draw is a drag on the card, and the tests read
 * results from the views, the SharedPreferences files, the private m_json record and the centre
 * pixel colour of the images shown. Separate tests cover sound, sliding the description, each menu
 * item, the back dialog, selecting a Cast route and the activity's image server on SERVER_PORT.
 * Tests that build an activity directly rather than through start() destroy it themselves, because
 * AppTest's teardown only covers activities it recorded.
 */
package com.elnonix.kingscupcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivityTest extends AppTest {

   /**
    * The 13 deck keys written on first start. A full deck reads as 52 cards left, so each key
    * stands for four cards.
    */
   static final Set<String> DEFAULT_DECK = new HashSet<>(Arrays.asList("000_A", "001_2", "002_3", "003_4", "004_5",
         "005_6", "006_7", "007_8", "008_9", "009_10", "010_J", "011_Q", "012_K"));

   /**
    * Expected colours at the centre of the king, queen, jack and logo images. centrePixel is
    * compared with these exactly, so changing the artwork means changing these values.
    */
   static final int KING = Color.rgb(255, 179, 0);
   static final int QUEEN = Color.rgb(142, 36, 170);
   static final int JACK = Color.rgb(30, 136, 229);
   static final int LOGO = Color.rgb(67, 160, 71);

   static int centrePixel(ImageView view) {
      // Throws ClassCastException if the view shows anything other than a bitmap drawable.
      Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
      return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
   }

   static JSONObject state(MainActivity main) {
      // m_json is the activity's private record of the card on show, read by reflection; its card,
      // color, description and kingCounter keys are checked below.
      return field(main, "m_json");
   }

   /** Draws until the game-over dialog of the fourth king shows, and returns it. */
   static Dialog drawToFourthKing(MainActivity main) {
      // Stops as soon as any dialog is shown. 52 draws empty the deck, so the loop also ends if no
      // dialog ever appears, and the lines below then fail.
      for (int i = 0; i < 52 && ShadowDialog.getLatestDialog() == null; i++)
         draw(main);
      Dialog dialog = ShadowDialog.getLatestDialog();
      assertNotNull(dialog.findViewById(R.id.btnShuffleStartOver));
      return dialog;
   }

   @Test
   public void startsOnAFullDeck() {
      MainActivity main = startMain();

      assertNotNull(main.findViewById(R.id.mainViewContainer));
      Toolbar toolbar = main.findViewById(R.id.my_awesome_toolbar);
      assertEquals(main.getString(R.string.app_name), toolbar.getTitle().toString());
      assertEquals("Kings: 0\t\tCards Left: 52", text(main, R.id.kingsCount));
      assertEquals(LOGO, centrePixel(main.findViewById(R.id.cardCenterImage)));
      // On first start both DECK and DEFAULT_DECK are written, and both hold the 13 default keys.
      assertEquals(DEFAULT_DECK, prefs(main, "DEFAULT").getStringSet("DECK", null));
      assertEquals(DEFAULT_DECK, prefs(main, "DEFAULT").getStringSet("DEFAULT_DECK", null));
   }

   @Test
   public void draggingTheCardDrawsOne() throws Exception {
      MainActivity main = startMain();
      draw(main);

      String name = text(main, R.id.topCardText);
      assertTrue(Arrays.asList("A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K").contains(name));
      assertEquals(name, text(main, R.id.botCardText));
      String title = prefs(main, "TITLES").getString(name, null);
      // The description view shows the title and the description joined by " - ", and m_json holds
      // the same string.
      String description = title + " - " + prefs(main, "DESCRIPTIONS").getString(name, null);
      assertEquals(title, text(main, R.id.card_title_top));
      assertEquals(description, text(main, R.id.tvDescription));
      // If the first card drawn is a king the count is 1; either way one of the 52 cards is gone.
      assertEquals((name.equals("K") ? "Kings: 1" : "Kings: 0") + "\t\tCards Left: 51", text(main, R.id.kingsCount));

      JSONObject state = state(main);
      // card holds the name followed by the suit's HTML entity, so for "10&hearts;", substring(2)
      // leaves "&hearts;".
      String suit = state.getString("card").substring(name.length());
      boolean red = suit.equals("&diams;") || suit.equals("&hearts;");
      assertEquals(red ? "red" : "black", state.getString("color"));
      assertEquals(red ? Color.RED : Color.BLACK, ((TextView) main.findViewById(R.id.topCardText)).getCurrentTextColor());
      assertEquals(description, state.getString("description"));
      assertEquals(text(main, R.id.kingsCount), state.getString("kingCounter"));
      // Index into iconColours in the order diamonds, hearts, clubs, spades; an unknown suit gives
      // -1, and the array access below throws.
      int icon = Arrays.asList("&diams;", "&hearts;", "&clubs;", "&spades;").indexOf(suit);
      int[] iconColours = { Color.rgb(211, 47, 47), Color.rgb(233, 30, 99), Color.rgb(33, 33, 33), Color.rgb(55, 71, 79) };
      assertEquals(iconColours[icon], centrePixel(main.findViewById(R.id.topCardIcon)));
      // Only J, Q and K change the centre image; every other card keeps the logo.
      int centre = name.equals("K") ? KING : name.equals("Q") ? QUEEN : name.equals("J") ? JACK : LOGO;
      assertEquals(centre, centrePixel(main.findViewById(R.id.cardCenterImage)));
   }

   static List<?> playedSounds(MainActivity main) {
      ShadowSoundPool pool = shadowOf((SoundPool) field(main, "soundPool"));
      return field(pool, "playedSounds");
   }

   /** Starts the app and reports its sounds loaded: this host's SoundPool decodes no audio. */
   MainActivity startMainWithSoundLoaded() {
      // Any AsyncTask the activity starts now runs at once on the calling thread, before startMain
      // returns.
      ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
      MainActivity main = startMain();
      SoundPool pool = field(main, "soundPool");
      // This is the listener the activity registered on its pool. Status 0 means success to
      // SoundPool, and sample id 1 is passed as the sound that loaded.
      SoundPool.OnLoadCompleteListener loaded = field(shadowOf(pool), "listener");
      loaded.onLoadComplete(pool, 1, 0);
      return main;
   }

   @Test
   public void drawPlaysASound() {
      MainActivity main = startMainWithSoundLoaded();
      draw(main);
      assertEquals(1, playedSounds(main).size());
   }

   @Test
   public void fourthKingOffersToShuffle() {
      MainActivity main = startMain();
      Dialog dialog = drawToFourthKing(main);

      // Before any button is pressed, the description already shows the all-kings text.
      assertEquals(main.getString(R.string.all_kings_summoned), text(main, R.id.tvDescription));
      dialog.findViewById(R.id.btnShuffleStartOver).performClick();
      // Shuffle and start over closes the dialog and deals a full deck.
      assertFalse(dialog.isShowing());
      assertEquals("Kings: 0\t\tCards Left: 52", text(main, R.id.kingsCount));
   }

   @Test
   public void emptyDeckEndsTheGameAndTheNextDrawStartsANewOne() {
      MainActivity main = startMain();
      Dialog dialog = drawToFourthKing(main);
      // Finish deck closes the dialog and lets play go on past the fourth king.
      dialog.findViewById(R.id.btnFinishDeck).performClick();
      assertFalse(dialog.isShowing());
      while (!text(main, R.id.kingsCount).endsWith("Cards Left: 0"))
         draw(main);

      // A draw on an empty deck ends the game: the game-over texts show and the top card is blank.
      draw(main);
      assertEquals("Deck is empty - GAME OVER!", text(main, R.id.tvDescription));
      assertEquals(main.getString(R.string.game_over), text(main, R.id.kingsCount));
      assertEquals("", text(main, R.id.topCardText));

      // The draw after that starts a new game and deals from it at once, leaving 51 cards.
      draw(main);
      assertTrue(text(main, R.id.kingsCount).endsWith("Cards Left: 51"));
   }

   @Test
   public void restartDealsAFreshGame() throws Exception {
      MainActivity main = startMain();
      draw(main);
      menu(main, R.id.my_awesome_toolbar, R.id.restart);

      assertEquals("Kings: 0\t\tCards Left: 52", text(main, R.id.kingsCount));
      assertEquals("", text(main, R.id.topCardText));
      // A restart hides the description and resets the description in m_json to the welcome
      // message.
      assertEquals(View.INVISIBLE, main.findViewById(R.id.tvDescription).getVisibility());
      assertEquals(LOGO, centrePixel(main.findViewById(R.id.cardCenterImage)));
      assertEquals(main.getString(R.string.welcome_message), state(main).getString("description"));
   }

   @Test
   public void soundMenuTurnsSoundOffAndIsRemembered() {
      MainActivity main = startMainWithSoundLoaded();
      Toolbar toolbar = main.findViewById(R.id.my_awesome_toolbar);
      // Sound starts switched on when nothing is stored.
      assertTrue(toolbar.getMenu().findItem(R.id.toggle_sound).isChecked());

      menu(main, R.id.my_awesome_toolbar, R.id.toggle_sound);
      draw(main);
      assertFalse(toolbar.getMenu().findItem(R.id.toggle_sound).isChecked());
      // Even with a loaded sound, a draw with sound off plays nothing.
      assertTrue(playedSounds(main).isEmpty());
      // The default of true here means a false result can only come from the stored value.
      assertFalse(prefs(main, "DEFAULT").getBoolean("ENABLE_SOUND", true));

      // A second activity in the same test reads the stored flag, so its menu item starts
      // unchecked.
      MainActivity again = startMain();
      Toolbar againToolbar = again.findViewById(R.id.my_awesome_toolbar);
      assertFalse(againToolbar.getMenu().findItem(R.id.toggle_sound).isChecked());
   }

   /** Lets the slide animations run to their end, and tells where the view stands then. */
   static float settledX(View view) {
      // Advances the main looper's clock by one second, which these tests take to be long enough
      // for any slide to finish.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      return view.getX();
   }

   @Test
   public void descriptionsMenuSlidesTheDescriptionOutAndIn() {
      MainActivity main = startMain();
      draw(main);
      TextView description = main.findViewById(R.id.tvDescription);
      // getX includes the view's translation, so a slide shows in it while getLeft stays at the
      // layout position.
      assertEquals(description.getLeft(), settledX(description), 0.1);

      menu(main, R.id.my_awesome_toolbar, R.id.toggleDescriptions);
      // Once hidden, the description sits one width to the left, with its right edge at x 0.
      assertEquals(-description.getWidth(), settledX(description), 0.1);
      assertFalse(prefs(main, "DEFAULT").getBoolean("DESC_VISIBLE", true));

      menu(main, R.id.my_awesome_toolbar, R.id.toggleDescriptions);
      assertEquals(description.getLeft(), settledX(description), 0.1);
      // The default of false here means a true result can only come from the stored value.
      assertTrue(prefs(main, "DEFAULT").getBoolean("DESC_VISIBLE", false));
   }

   @Test
   public void draggedDescriptionSlidesBackUnlessPastTheThreshold() {
      MainActivity main = startMain();
      draw(main);
      TextView description = main.findViewById(R.id.tvDescription);
      float left = settledX(description);

      // A 10-pixel drag stays under the threshold, so the description slides back.
      drag(description, -10);
      assertEquals(left, settledX(description), 0.1);

      // A drag of the full width passes the threshold, so the description ends one width left of
      // where it started.
      drag(description, -description.getWidth());
      assertEquals(left - description.getWidth(), settledX(description), 0.1);
   }

   @Test
   public void privacyPolicyOpensInABrowser() {
      MainActivity main = startMain();
      menu(main, R.id.my_awesome_toolbar, R.id.policy);

      Intent intent = shadowOf(main).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, intent.getAction());
      assertEquals("https://policy.example/PrivacyPolicy.md", intent.getDataString());
   }

   @Test
   public void aboutShowsTheAboutDialog() {
      MainActivity main = startMain();
      menu(main, R.id.my_awesome_toolbar, R.id.about);

      AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
      assertTrue(about.isShowing());
      assertEquals(main.getString(R.string.about_description), shadowOf(about).getMessage().toString());
   }

   @Test
   public void backAsksBeforeClosing() {
      MainActivity main = startMain();
      // Back does not finish the activity at once; it shows a confirmation dialog first.
      main.onBackPressed();
      Dialog dialog = ShadowDialog.getLatestDialog();
      dialog.findViewById(R.id.btnExitCancel).performClick();
      assertFalse(dialog.isShowing());
      assertFalse(main.isFinishing());

      main.onBackPressed();
      ShadowDialog.getLatestDialog().findViewById(R.id.btnExitOk).performClick();
      assertTrue(main.isFinishing());
   }

   @Test
   public void choosingACastRouteConnectsAndTearsDownWithoutPlayServices() throws Exception {
      // A rotation destroys the screen without finishing it, then starts a new one.
      Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
      // This second activity must be the only one to react to the route; the count of
      // onRouteSelected below checks that the destroyed one does not.
      MainActivity main = startMain();
      MediaRouter router = MediaRouter.getInstance(main);
      // CastRouteProvider supplies a route in the app's Cast category, since no real device is
      // present.
      router.addProvider(new CastRouteProvider(main));
      idle();
      MediaRouteSelector selector = new MediaRouteSelector.Builder()
            .addControlCategory(CastMediaControlIntent.categoryForCast(main.getString(R.string.app_id))).build();
      Toolbar toolbar = main.findViewById(R.id.my_awesome_toolbar);
      MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat
            .getActionProvider(toolbar.getMenu().findItem(R.id.media_route_menu_item));
      // The toolbar's Cast button filters routes by the same selector, built from R.string.app_id.
      assertEquals(selector, provider.getRouteSelector());

      MediaRouter.RouteInfo castRoute = null;
      for (MediaRouter.RouteInfo route : router.getRoutes())
         if (route.getName().equals(CastRouteProvider.ROUTE_NAME) && route.matchesSelector(selector))
            castRoute = route;
      castRoute.select();
      // Play services answers on its own thread, then on the main one.
      for (int wait = 0; wait < 100 && !logged("onConnectionFailed"); wait++) {
         Thread.sleep(50);
         idle();
      }

      // Exactly one onRouteSelected: the activity destroyed above must have stopped listening to
      // the router.
      assertEquals(1, ShadowLog.getLogsForTag("MainActivity").stream().filter(item -> item.msg.equals("onRouteSelected")).count());
      assertTrue(logged("onConnectionFailed"));
      // After the failure the activity has dropped both its API client and its selected device.
      assertNull(field(main, "mApiClient"));
      assertNull(field(main, "mSelectedDevice"));

      // Unselecting after the failure still reaches the activity's callback.
      router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
      idle();
      assertTrue(logged("onRouteUnselected"));
   }

   static boolean logged(String start) {
      return ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(item -> item.msg.startsWith(start));
   }

   @Test
   public void runningAppServesTheClubsImageOnItsPort() throws Exception {
      // Built without start(), so this test destroys it itself, before taking the port below.
      ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
      HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + MainActivity.SERVER_PORT + "/")
            .openConnection();
      assertEquals(200, connection.getResponseCode());
      assertEquals("image/png", connection.getContentType());
      try (InputStream body = connection.getInputStream()) {
         // ISO-8859-1 maps each byte to the char of the same value, so the first four bytes
         // compare as the PNG signature.
         assertEquals("\u0089PNG", new String(body.readNBytes(4), StandardCharsets.ISO_8859_1));
      }

      controller.pause().stop().destroy();
      // Holding the port makes the next activity's server fail to bind; the game must still start,
      // and the failure must be logged. The socket is closed when the block ends.
      try (ServerSocket taken = new ServerSocket(MainActivity.SERVER_PORT)) {
         MainActivity main = startMain();
         assertTrue(logged("Failed to start image server"));
         assertEquals("Kings: 0\t\tCards Left: 52", text(main, R.id.kingsCount));
      }
   }
}

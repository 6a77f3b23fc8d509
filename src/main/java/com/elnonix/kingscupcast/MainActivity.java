/*
 * Runs a King's Cup card game on the phone and mirrors each draw to a Cast receiver as JSON. A
 * deck is built from card names kept in shared preferences, each name crossed with four suits.
 * Every finger lift on the card view draws a random card, updates the card faces, king tally and
 * sliding description, then sends the shared m_json state. Casting runs from route selection
 * through launchReceiver and ConnectionCallbacks, which launch the receiver app and register the
 * message channel, to sendMessage; teardown undoes it on failure or unselection. The activity also
 * starts a Server on port 8080 and loads four card sounds in the background.
 */
package com.elnonix.kingscupcast;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends AppCompatActivity {

	/**
	 * Text the description view shows; popRandCard sets it before animateDescription copies it
	 * into the view.
	 */
	String m_actualDescription;
	/**
	 * Screen size in pixels from getDisplayInformation; the width is used to park views off screen
	 * and to size dialogs.
	 */
	float m_height;
	float m_width;
	TextView m_tvDescription;

	/**
	 * Message channel for the receiver app; the same namespace is used to register callbacks, to
	 * send messages and to remove the callbacks in teardown.
	 */
	class HelloWorldChannel implements Cast.MessageReceivedCallback {
		/**
		 * @return custom namespace
		 */
		public String getNamespace() {
			return getString(R.string.namespace);
		}

		/*
		 * Receive message from the receiver app
		 */
		@Override
		public void onMessageReceived(final CastDevice castDevice, final String namespace, final String message) {
			// Incoming receiver messages are only logged; nothing in the game reacts to them.
			Log.d(TAG, "onMessageReceived: " + message);
		}
	}

	/**
	 * Lets the user drag the card view; lifting the finger draws the next card and slides the card
	 * back in from the side it was dragged towards.
	 */
	private final class CardTouchListener implements View.OnTouchListener {
		float initX;
		float initY;
		float newX;
		float newY;
		float offsetX;
		float offsetY;
		boolean isLeft;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				isLeft = true;
				initX = view.getX();
				initY = view.getY();
				// Offset between the view corner and the finger, so MOVE keeps the finger on the
				// same spot of the card. Example: card at x 100 and touch at raw x 250 give offset
				// -150; a later raw x of 300 then places the card at 150.
				offsetX = view.getX() - event.getRawX();
				offsetY = view.getY() - event.getRawY();
				newX = event.getRawX();
				newY = event.getRawY();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				newX = event.getRawX() + offsetX;
				newY = event.getRawY() + offsetY;
				// Vertical movement is applied only while the new top stays below the card's own
				// height in pixels, which caps how far down the card can go; horizontal movement
				// is not limited.
				if (newY < view.getHeight())
					view.setY(newY);
				view.setX(newX);
				break;
			}
			case MotionEvent.ACTION_UP: {
				// check direction if ended underneath its initial coordinates
				if (newX - initX > 0)
					isLeft = false;
				// Order matters: popRandCard fills m_json with the drawn card before sendMessage
				// serializes it, so the receiver gets the card just shown. Every lift draws a
				// card, including a tap with no movement.
				popRandCard();
				animateCardViewGroup(isLeft);
				sendMessage(m_json.toString());
				break;
			}
			}
			return true;
		}
	}

	/**
	 * Drives the Cast session once the API client connects: a normal connect launches the receiver
	 * app, while a connect after a suspension only re-registers the channel.
	 */
	private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
		@Override
		public void onConnected(Bundle connectionHint) {
			Log.d(TAG, "onConnected");

			// teardown sets mApiClient to null, so a connect reported after it does nothing.
			if (mApiClient == null) {
				// We got disconnected while this runnable was pending
				// execution.
				return;
			}

			try {
				// Set by onConnectionSuspended and cleared here so only this reconnect takes this
				// path; the hint bundle may be null, and if it says the receiver app stopped the
				// session ends, otherwise the channel is registered on the new connection.
				if (mWaitingForReconnect) {
					mWaitingForReconnect = false;

					// Check if the receiver app is still running
					if ((connectionHint != null) && connectionHint.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
						Log.d(TAG, "App  is no longer running");
						teardown();
					} else {
						// Re-create the custom message channel
						try {
							Cast.CastApi.setMessageReceivedCallbacks(mApiClient, mHelloWorldChannel.getNamespace(), mHelloWorldChannel);
						} catch (IOException e) {
							Log.e(TAG, "Exception while creating channel", e);
						}
					}
				} else {
					// Launch the receiver app
					Cast.CastApi.launchApplication(mApiClient, getString(R.string.app_id), false).setResultCallback(
							new ResultCallback<Cast.ApplicationConnectionResult>() {
								@Override
								public void onResult(Cast.ApplicationConnectionResult result) {
									// The launch result arrives asynchronously; the false passed
									// to launchApplication asks not to relaunch a receiver that is
									// already running.
									Status status = result.getStatus();
									Log.d(TAG, "ApplicationConnectionResultCallback.onResult: statusCode" + status.getStatusCode());
									if (status.isSuccess()) {
										ApplicationMetadata applicationMetadata = result.getApplicationMetadata();
										String sessionId = result.getSessionId();
										String applicationStatus = result.getApplicationStatus();
										boolean wasLaunched = result.getWasLaunched();
										Log.d(TAG, "application name: " + applicationMetadata.getName() + ", status: " + applicationStatus
												+ ", sessionId: " + sessionId + ", wasLaunched: " + wasLaunched);
										// mApplicationStarted also mutes local card sounds in
										// popRandCard while casting and tells teardown to stop the
										// receiver app.
										mApplicationStarted = true;

										// Create the custom message
										// channel
										mHelloWorldChannel = new HelloWorldChannel();
										try {
											Cast.CastApi.setMessageReceivedCallbacks(mApiClient, mHelloWorldChannel.getNamespace(),
													mHelloWorldChannel);
										} catch (IOException e) {
											Log.e(TAG, "Exception while creating channel", e);
										}

										// Send the current state (if any)
										// to the receiver app
										if (m_json != null)
											sendMessage(m_json.toString());
										else {
											// Reached only while m_json is null, before any draw
											// or reset; the receiver then gets an INITIAL message
											// carrying the sound setting as the string "true" or
											// "false".
											JSONObject temp = new JSONObject();
											try {
												temp.put("INITIAL", "true");
												temp.put("soundWanted", soundWanted ? "true" : "false");
												sendMessage(temp.toString());
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

									} else {
										Log.e(TAG, "application could not launch");
										teardown();
									}
								}
							});
				}
			} catch (Exception e) {
				Log.e(TAG, "Failed to launch application", e);
			}
		}

		@Override
		public void onConnectionSuspended(int cause) {
			Log.d(TAG, "onConnectionSuspended");
			// The next onConnected takes the reconnect branch instead of launching the receiver
			// again.
			mWaitingForReconnect = true;
		}
	}

	private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			Log.e(TAG, "onConnectionFailed " + result.toString());
			// Any failure to connect ends the session and forgets the selected device.
			teardown();
		}
	}

	/**
	 * Connects to or tears down the receiver when a cast route is selected or
	 * unselected
	 */
	private class MyMediaRouterCallback extends MediaRouter.Callback {

		@Override
		public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
			Log.d(TAG, "onRouteSelected");
			// The route extras carry the Cast device; launchReceiver builds its API client for
			// this device.
			mSelectedDevice = CastDevice.getFromBundle(info.getExtras());
			launchReceiver();
		}

		@Override
		public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
			Log.d(TAG, "onRouteUnselected: info=" + info);
			teardown();
			mSelectedDevice = null;
		}
	}

	/**
	 * Lets the user drag the description sideways: a touch with no movement counts as a click and
	 * is only logged, a drag past the threshold leaves the text where it was dropped, and a
	 * shorter drag slides it back to its layout position.
	 */
	private final class DescriptionTouchListener implements View.OnTouchListener {
		float initX;
		float initY;
		float newX;
		float newY;
		float offsetX;
		float offsetY;
		boolean isOnClick;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				initX = view.getX();
				initY = view.getY();
				offsetX = view.getX() - event.getRawX();
				offsetY = view.getY() - event.getRawY();
				newX = event.getRawX();
				newY = event.getRawY();
				// if this is yes, then.. onclick
				isOnClick = true;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Any move, however small, turns the gesture into a drag.
				isOnClick = false;
				newX = event.getRawX() + offsetX;
				newY = event.getRawY() + offsetY;
				if (newY < view.getHeight())
					view.setY(newY);
				view.setX(newX);
				break;
			}
			case MotionEvent.ACTION_UP: {
				// The drag threshold depends on where the drag began. Example with width 400:
				// starting at x 20, it is breached when dropped left of -100; starting hidden at x
				// -400, it is breached once dropped right of -200.
				if (isOnClick) {
					Log.d(TAG, "OnClick ");
				} else {
					// check limit
					if ((newX < -view.getWidth() * 0.25f && initX > 0) || (newX > initX * 0.5f && initX < 0))
						Log.d(TAG, "Drag: threshold breached");
					else {
						// Slides from the drop point back to the layout left; with descriptions
						// hidden, animateDescription only places the view at the drop point.
						animateDescription(true, newX);
						Log.d(TAG, "Drag: Moving around");
						// This break leaves the switch; the other UP paths reach the end of the
						// switch anyway, so every case returns true and consumes the event.
						break;
					}

				}
			}
			}
			return true;
		}
	}

	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * True from a successful receiver launch until teardown.
	 */
	private boolean mApplicationStarted;
	private boolean mWaitingForReconnect;
	private MediaRouteSelector mMediaRouteSelector;
	private MediaRouter mMediaRouter;
	private Cast.Listener mCastListener;
	private ConnectionCallbacks mConnectionCallbacks;
	private ConnectionFailedListener mConnectionFailedListener;
	private HelloWorldChannel mHelloWorldChannel;
	private GoogleApiClient mApiClient;
	private CastDevice mSelectedDevice;
	/**
	 * Name of the preference file holding the deck, sound and description-visibility settings.
	 */
	public static final String PREF_DEFAULT = "DEFAULT";
	private MediaRouter.Callback mMediaRouterCallback;
	public static final int SERVER_PORT = 8080;
	/**
	 * Started in onCreate and stopped in onDestroy.
	 */
	private Server mServer;

	private SharedPreferences m_defaultPreference;
	private SoundPool soundPool;
	/**
	 * Set by the first finished sample load; popRandCard plays nothing until then.
	 */
	private boolean soundLoaded = false;
	private boolean soundWanted = true;
	/**
	 * Kings drawn in this game, raised by setCenterImage. Once it reaches 4, popRandCard sets it
	 * to 9001 so the all-kings message fires once per game; resetGame sets it back to 0.
	 */
	private int kingCount = 0;

	private ViewGroup cardViewGroup;
	/**
	 * HTML entities appended to the card name in the JSON card field; the index lines up with
	 * suitsIcons, and indices 0 and 1 count as red in readyStack.
	 */
	private String[] suites = { "&diams;", "&hearts;", "&clubs;", "&spades;" };
	private int[] suitsIcons = { R.drawable.diamonds, R.drawable.hearts, R.drawable.clubs, R.drawable.spades };
	/**
	 * Cards still to draw; popRandCard removes a random element, so stack order is never used.
	 */
	private Stack<Card> deckOfCards;
	private Random randGen = new Random(System.currentTimeMillis());
	private boolean m_gameOver = false;
	/**
	 * State last built for the receiver; the same object is reused, so keys that are not rewritten
	 * keep their last values.
	 */
	private JSONObject m_json = null;
	/**
	 * Whether descriptions slide in, persisted under DESC_VIS; when false, animateDescription
	 * positions the view but never animates it.
	 */
	boolean m_descriptionVisible = true;

	public static final String PREF_DESCRIPTIONS = "DESCRIPTIONS";
	public static final String PREF_DESCRIPTION_TITLES = "TITLES";
	public static final String PREF_DEFAULT_DESCRIPTIONS = "DEFAULT_DESCRIPTIONS";
	public static final String PREF_DEFAULT_DESCRIPTION_TITLES = "DEFAULT_DESCRIPTION_TITLES";
	public static final String PREF_DEFAULT_DECK = "DEFAULT_DECK";
	public static final String PREF_DECK = "DECK";
	public static final String PREF_SOUND = "ENABLE_SOUND";

	public static final String DESC_VIS = "DESC_VISIBLE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences are loaded before readyStack, which reads the deck from them.
		m_defaultPreference = getSharedPreferences(PREF_DEFAULT, Context.MODE_PRIVATE);
		soundWanted = m_defaultPreference.getBoolean(PREF_SOUND, true);

		// The layout must be set before readyStack, which writes the card counter into a view.
		setContentView(R.layout.activity_main_beta);

		readyStack(); // ready up our deck of cards
		// initialize display
		getDisplayInformation();

		// retrieve description visibility state, default is on
		m_descriptionVisible = m_defaultPreference.getBoolean(DESC_VIS, true);
		// prep for description slide
		RelativeLayout temp = (RelativeLayout) findViewById(R.id.mainViewContainer);
		m_tvDescription = (TextView) temp.findViewById(R.id.tvDescription);
		// Parked one screen width to the left and hidden until the first draw slides it in;
		// getDisplayInformation must already have set m_width.
		m_tvDescription.setVisibility(View.INVISIBLE);
		m_tvDescription.setX(-m_width);
		m_tvDescription.setOnTouchListener(new DescriptionTouchListener());

		// Sounds load off the main thread; until the task runs soundPool is null, which onDestroy
		// checks.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				// load sounds
				soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
				soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						soundLoaded = true;
					}
				});
				try {
					// A failed open skips the loads after it and sets soundLoaded false.
					soundPool.load(getAssets().openFd("raw/card_place1.wav"), 1);
					soundPool.load(getAssets().openFd("raw/card_place2.wav"), 1);
					soundPool.load(getAssets().openFd("raw/card_place3.wav"), 1);
					soundPool.load(getAssets().openFd("raw/card_place4.wav"), 1);
				} catch (IOException e) {
					soundLoaded = false;
					e.printStackTrace();
				}
				return true;
			}
		}.execute();

		// set card to this object
		cardViewGroup = (ViewGroup) findViewById(R.id.card);
		cardViewGroup.setOnTouchListener(new CardTouchListener());

		((GifImageView) findViewById(R.id.cardCenterImage)).setImageResource(R.drawable.kings_cup_logo);

		// The selector matches only Cast devices able to run this receiver app id; onResume
		// registers discovery with it and the menu's cast button uses it.
		mMediaRouter = MediaRouter.getInstance(getApplicationContext());
		mMediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(
				CastMediaControlIntent.categoryForCast(getResources().getString(R.string.app_id))).build();
		mMediaRouterCallback = new MyMediaRouterCallback();

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);

		mServer = new Server(SERVER_PORT, this);
		// A server that fails to start is only logged; the game runs without it.
		try {
			mServer.start();
		} catch (IOException e) {
			Log.e(TAG, "Failed to start image server", e);
		}
	}

	@Override
	public void onBackPressed() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.exit_dialog);
		// Dialog width is 90 percent of the screen, e.g. 972 pixels on a 1080-pixel-wide screen;
		// the height keeps the layout's value.
		dialog.getWindow().setLayout((int) (m_width * 0.90), dialog.getWindow().getAttributes().height);

		Button btnOK = (Button) dialog.findViewById(R.id.btnExitOk);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				finish(); // exit.
			}
		});
		Button btnCancel = (Button) dialog.findViewById(R.id.btnExitCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Shown when the fourth king is drawn: one button resets the game, the other closes the dialog
	 * so play continues with the remaining cards.
	 */
	private void checkGameOverResponse() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.gameover_dialog);
		dialog.getWindow().setLayout((int) (m_width * 0.90), dialog.getWindow().getAttributes().height);

		Button btnShuffleStart = (Button) dialog.findViewById(R.id.btnShuffleStartOver);
		btnShuffleStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				resetGame();
				dialog.dismiss();
			}
		});
		Button btnFinishDeck = (Button) dialog.findViewById(R.id.btnFinishDeck);
		btnFinishDeck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Flag order matters because animateDescription only animates while m_descriptionVisible is
	 * true: on hide the slide-out starts before the flag is cleared, on show the flag is set
	 * first.
	 */
	private void toggleDescriptionViewState() {
		if (m_descriptionVisible) {
			animateDescription(false, m_tvDescription.getX());
			m_descriptionVisible = false;
		} else {
			m_descriptionVisible = true;
			animateDescription(true, m_tvDescription.getX());
		}
		SharedPreferences.Editor editor = m_defaultPreference.edit();
		editor.putBoolean(DESC_VIS, m_descriptionVisible);
		// commit writes synchronously, unlike the apply calls elsewhere.
		editor.commit();
	}

	/**
	 * Call this method to re-initialize the our card deck
	 */
	private void readyStack() {

		// Rebuilds the whole deck from the stored card names, discarding any cards left.
		deckOfCards = new Stack<Card>();

		Set<String> deckSet = m_defaultPreference.getStringSet(PREF_DECK, null);
		String[] deckCards;
		// The set comes back from preferences in no fixed order, which does not matter since draws
		// pick a random index.
		if (deckSet != null) {
			deckCards = deckSet.toArray(new String[] {});
		}

		else {
			// First run: numCards becomes both the editable deck and the default deck.
			deckCards = numCards;
			SharedPreferences.Editor editor = m_defaultPreference.edit();
			deckSet = new HashSet<String>(Arrays.asList(deckCards));
			editor.clear();
			editor.putStringSet(PREF_DECK, deckSet);
			editor.putStringSet(PREF_DEFAULT_DECK, deckSet);
			editor.apply();
		}

		// Each name is crossed with all four suits, so the 13 default names give 52 cards.
		for (int h = 0; h < deckCards.length; h++) {
			for (int s = 0; s < suites.length; s++) {
				// Only the single-letter names K, Q and J get a face type; setCenterImage and the
				// receiver use this type.
				Card temp = new Card();
				// Keeps the text after the first underscore, e.g. "009_10" gives "10"; a name with
				// no underscore is used whole because indexOf returns -1.
				String name = deckCards[h].substring(deckCards[h].indexOf("_") + 1, deckCards[h].length());

				if (name.charAt(0) == 'K' && name.length() == 1)
					temp.setType("king");
				else if (name.charAt(0) == 'Q' && name.length() == 1)
					temp.setType("queen");
				else if (name.charAt(0) == 'J' && name.length() == 1)
					temp.setType("jack");
				else
					temp.setType("none");
				temp.setName(name);
				temp.setSuite(suites[s]);
				// The first suit's lookup stores any missing default, so the other three suits of
				// the same name find it stored.
				temp.setDescription(getDescriptionFromPref(temp.getName()));
				temp.setDescriptionTitle(getDescriptionTitleFromPref(temp.getName()));

				// setting color
				if (suites[s].equals(suites[0]) || suites[s].equals(suites[1]))
					temp.setColor("red");
				else
					temp.setColor("black");
				temp.setSuiteIcon(suitsIcons[s]);

				deckOfCards.add(temp);
			}
		}

		((TextView) findViewById(R.id.kingsCount)).setText("Kings: 0" + "\t\tCards Left: " + String.valueOf(deckOfCards.size()));

		Log.d(TAG, "Stack ready.");
	}

	/**
	 * Starts a new game: refills the deck, blanks the card faces with a fresh Card's values,
	 * zeroes the king tally and game-over flag, sends the welcome state to the receiver and slides
	 * the card in from the left.
	 */
	private void resetGame() {
		if (m_json == null)
			m_json = new JSONObject();

		TextView topCard = (TextView) findViewById(R.id.topCardText);
		TextView botCard = (TextView) findViewById(R.id.botCardText);
		TextView kingCountText = (TextView) findViewById(R.id.kingsCount);
		TextView cardTopTitle = (TextView) findViewById(R.id.card_title_top);
		TextView cardBotTitle = (TextView) findViewById(R.id.card_title_bot);
		TextView description = (TextView) findViewById(R.id.tvDescription);
		ImageView topCardIcon = (ImageView) findViewById(R.id.topCardIcon);
		ImageView botCardIcon = (ImageView) findViewById(R.id.botCardIcon);

		Card temp = new Card();

		// readyStack also writes the counter view; the same text is written again below.
		readyStack();

		topCard.setText(temp.getName());
		topCard.setTextColor(Color.BLACK);
		cardTopTitle.setText("");
		cardTopTitle.setTextColor(Color.BLACK);
		cardBotTitle.setText("");
		cardBotTitle.setTextColor(Color.BLACK);
		botCard.setText(temp.getName());
		botCard.setTextColor(Color.BLACK);
		kingCountText.setText("Kings: 0" + "\t\tCards Left: " + String.valueOf(deckOfCards.size()));
		description.setVisibility(View.INVISIBLE);
		kingCount = 0;
		m_gameOver = false;

		// The default type matches no face card, so this shows the logo without touching
		// kingCount.
		setCenterImage("default");

		try {
			Drawable db = ResourcesCompat.getDrawable(getResources(), temp.getSuiteIcon(), null);
			topCardIcon.setImageDrawable(db);
			botCardIcon.setImageDrawable(db);
			// Only these keys are rewritten; type and soundWanted keep the values from the last
			// draw.
			m_json.put("card", temp.getName() + temp.getSuite());
			m_json.put("description", getString(R.string.welcome_message));
			m_json.put("color", temp.getColor());
			m_json.put("descriptionTitle", getString(R.string.app_name));
			m_json.put("kingCounter", kingCountText.getText());
			m_json.put("kingCount", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendMessage(m_json.toString());
		animateCardViewGroup(true);
	}

	/**
	 * Draws one card and updates the faces, counter and description; it fills m_json but does not
	 * send it, the touch listener does that afterwards.
	 */
	private void popRandCard() {

		if (m_json == null)
			m_json = new JSONObject();

		TextView topCard = (TextView) findViewById(R.id.topCardText);
		TextView cardTitleTop = (TextView) findViewById(R.id.card_title_top);
		TextView cardTitleBot = (TextView) findViewById(R.id.card_title_bot);
		TextView botCard = (TextView) findViewById(R.id.botCardText);
		TextView kingCountEdit = (TextView) findViewById(R.id.kingsCount);
		ImageView topCardIcon = (ImageView) findViewById(R.id.topCardIcon);
		ImageView botCardIcon = (ImageView) findViewById(R.id.botCardIcon);

		String description = "";

		// A draw after game over starts a fresh game first, then draws from the new deck.
		if (m_gameOver)
			resetGame();

		Card temp = null;
		String descriptionTitle = "";
		// An empty deck produces a placeholder Card and ends the game; the next draw resets.
		if (deckOfCards.empty()) {
			description = "Deck is empty - GAME OVER!";
			m_gameOver = true;
			temp = new Card();
			descriptionTitle = "Deck is empty - GAME OVER!";

		} else {
			// Uniform pick among the remaining cards; the card is removed only after its fields
			// are read.
			int i = randGen.nextInt(deckOfCards.size());
			temp = deckOfCards.get(i);
			// The title is prefixed to the description, e.g. title "T" and description "D" give "T
			// - D"; an empty title leaves the description alone and uses the fallback title.
			descriptionTitle = !temp.getDescriptionTitle().isEmpty() ? temp.getDescriptionTitle() : "king's Cup Cast";
			description = temp.getDescription();
			description = !temp.getDescriptionTitle().isEmpty() ? temp.getDescriptionTitle() + " - " + description : description;
			deckOfCards.remove(i);
		}

		// Must run before the king check below, since it raises kingCount for a king.
		setCenterImage(temp.getType());

		Drawable db = ResourcesCompat.getDrawable(getResources(), temp.getSuiteIcon(), null);
		topCardIcon.setImageDrawable(db);
		botCardIcon.setImageDrawable(db);

		// Example: the fourth king makes kingCount 4 here, so the description becomes the
		// all-kings message, the tally jumps to 9001 so this never matches again in this game, and
		// the game-over dialog appears.
		if (kingCount == 4) {
			description = getString(R.string.all_kings_summoned);
			kingCount = 9001;
			checkGameOverResponse();
		}

		// Built after removal, so the count excludes the card just drawn.
		String kingCounter = "Kings: " + String.valueOf(kingCount) + "\t\tCards Left: " + String.valueOf(deckOfCards.size());

		try {
			// update view
			if (temp.getColor().contains("red")) {
				topCard.setTextColor(Color.RED);
				botCard.setTextColor(Color.RED);
				cardTitleTop.setTextColor(Color.RED);
				cardTitleBot.setTextColor(Color.RED);
			} else {
				topCard.setTextColor(Color.BLACK);
				botCard.setTextColor(Color.BLACK);
				cardTitleTop.setTextColor(Color.BLACK);
				cardTitleBot.setTextColor(Color.BLACK);
			}
			topCard.setText(temp.getName());
			botCard.setText(temp.getName());
			cardTitleTop.setText(temp.getDescriptionTitle());
			cardTitleBot.setText(temp.getDescriptionTitle());
			if (m_gameOver)
				kingCountEdit.setText(R.string.game_over);
			else
				kingCountEdit.setText(kingCounter);

			m_actualDescription = description;
			// Slides in from x equal to minus the view width, just off the left edge.
			animateDescription(true, -(m_tvDescription.getWidth()));

			m_json.put("card", temp.getName() + temp.getSuite());
			m_json.put("description", description);
			m_json.put("descriptionTitle", descriptionTitle);
			m_json.put("color", temp.getColor());
			m_json.put("kingCounter", kingCounter);
			m_json.put("kingCount", kingCount);
			m_json.put("type", temp.getType());
			m_json.put("soundWanted", soundWanted ? "true" : "false");

			// sound
			if (soundLoaded && !mApplicationStarted && soundWanted) {
				// Plays only while no receiver app runs, sound is on and a sample has loaded;
				// nextInt(4)+1 gives 1 to 4, matching the four clips loaded in onCreate.
				int soundSample = randGen.nextInt(4) + 1;
				soundPool.play(soundSample, 100, 100, 1, 0, 1);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Resets to the logo first, so a non-face card clears the previous face image; counting kings
	 * here means any caller passing "king" raises kingCount.
	 */
	private void setCenterImage(String type) {
		GifImageView centerImage = (GifImageView) findViewById(R.id.cardCenterImage);
		centerImage.setImageResource(R.drawable.kings_cup_logo);
		if (type.equals("king")) {
			kingCount++;
			centerImage.setImageResource(R.drawable.king);
		} else if (type.equals("jack")) {
			centerImage.setImageResource(R.drawable.jack);
		} else if (type.equals("queen")) {
			centerImage.setImageResource(R.drawable.queen);
		}
	}

	/**
	 * Animates the card view back into place from the left or the right
	 * 
	 * @param isLeft
	 */
	private void animateCardViewGroup(boolean isLeft) {
		// Layout position rather than the dragged position, so the card returns to where the
		// layout put it. Example: after a drag to the right the card starts at x equal to the
		// screen width and animates back.
		float origX = cardViewGroup.getLeft();
		float origY = cardViewGroup.getTop();
		if (isLeft)
			cardViewGroup.setX(-cardViewGroup.getWidth());
		else
			cardViewGroup.setX(m_width);
		cardViewGroup.animate().x(origX).y(origY);
	}

	/**
	 * Picks the default description for a card name and stores it in the
	 * default descriptions.
	 * 
	 * @param name
	 * @return default description
	 */
	private String loadDefaultDescription(String name) {

		// The chosen default is also stored under the card name in a separate defaults file,
		// overwriting any earlier value there.
		SharedPreferences defaultPref = getSharedPreferences(PREF_DEFAULT_DESCRIPTIONS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = defaultPref.edit();

		// Each check pairs a character with a length, so "10" matches only the two-character
		// branch and any other name gets the generic description.
		String description = "";

		if (name.contains("A") && name.length() == 1)
			description = getString(R.string.description_A);
		else if (name.contains("2") && name.length() == 1)
			description = getString(R.string.description_2);
		else if (name.contains("3") && name.length() == 1)
			description = getString(R.string.description_3);
		else if (name.contains("4") && name.length() == 1)
			description = getString(R.string.description_4);
		else if (name.contains("5") && name.length() == 1)
			description = getString(R.string.description_5);
		else if (name.contains("6") && name.length() == 1)
			description = getString(R.string.description_6);
		else if (name.contains("7") && name.length() == 1)
			description = getString(R.string.description_7);
		else if (name.contains("8") && name.length() == 1)
			description = getString(R.string.description_8);
		else if (name.contains("9") && name.length() == 1)
			description = getString(R.string.description_9);
		else if (name.contains("10") && name.length() == 2)
			description = getString(R.string.description_10);
		else if (name.contains("J") && name.length() == 1)
			description = getString(R.string.description_J);
		else if (name.contains("Q") && name.length() == 1)
			description = getString(R.string.description_Q);
		else if (name.contains("K") && name.length() == 1)
			description = getString(R.string.description_K);
		else
			description = getString(R.string.description_NA);

		editor.putString(name, description);
		editor.apply();

		return description;
	}

	/**
	 * Main function to retrieve card description. First from the user's
	 * descriptions, falling back to the default one.
	 * 
	 * @param key
	 * @return description as string
	 */
	private String getDescriptionFromPref(String key) {
		// User descriptions are keyed by card name; an empty stored value counts as missing, so
		// the default is computed and copied in, and later calls return the stored copy.
		SharedPreferences cardDescriptions = getSharedPreferences(PREF_DESCRIPTIONS, Context.MODE_PRIVATE);
		String description = cardDescriptions.getString(key, "");

		if (!description.isEmpty())
			return description;
		else {
			description = loadDefaultDescription(key);
			SharedPreferences.Editor prefsEditor = cardDescriptions.edit();
			prefsEditor.putString(key, description);
			prefsEditor.apply();
		}

		return description;
	}

	/**
	 * Similar to loadDefaultDescription. Picks the default title for a card
	 * name and stores it in the default titles.
	 * 
	 * @param name
	 * @return default title
	 */
	private String loadDefaultDescriptionTitles(String name) {
		SharedPreferences defaultPref = getSharedPreferences(PREF_DEFAULT_DESCRIPTION_TITLES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = defaultPref.edit();

		// Same matching as the descriptions, but kings get a fixed title and unknown names an
		// empty one.
		String title = "";

		if (name.contains("A") && name.length() == 1)
			title = getString(R.string.title_A);
		else if (name.contains("2") && name.length() == 1)
			title = getString(R.string.title_2);
		else if (name.contains("3") && name.length() == 1)
			title = getString(R.string.title_3);
		else if (name.contains("4") && name.length() == 1)
			title = getString(R.string.title_4);
		else if (name.contains("5") && name.length() == 1)
			title = getString(R.string.title_5);
		else if (name.contains("6") && name.length() == 1)
			title = getString(R.string.title_6);
		else if (name.contains("7") && name.length() == 1)
			title = getString(R.string.title_7);
		else if (name.contains("8") && name.length() == 1)
			title = getString(R.string.title_8);
		else if (name.contains("9") && name.length() == 1)
			title = getString(R.string.title_9);
		else if (name.contains("10") && name.length() == 2)
			title = getString(R.string.title_10);
		else if (name.contains("J") && name.length() == 1)
			title = getString(R.string.title_J);
		else if (name.contains("Q") && name.length() == 1)
			title = getString(R.string.title_Q);
		else if (name.contains("K") && name.length() == 1)
			title = "King's Cup";
		else
			title = "";

		editor.putString(name, title);
		editor.apply();

		return title;
	}

	/**
	 * Main function to retrieve card description descriptionTitle
	 * 
	 * @param key
	 * @return title as string
	 */
	private String getDescriptionTitleFromPref(String key) {
		// An empty title counts as missing, so names whose default title is empty are recomputed
		// and rewritten on every call.
		SharedPreferences cardTitles = getSharedPreferences(PREF_DESCRIPTION_TITLES, Context.MODE_PRIVATE);
		String title = cardTitles.getString(key, "");

		if (!title.isEmpty())
			return title;
		else {
			SharedPreferences.Editor prefsEditor = cardTitles.edit();
			title = loadDefaultDescriptionTitles(key);
			prefsEditor.putString(key, title);
			prefsEditor.apply();
		}

		return title;
	}

	@Override
	protected void onResume() {
		// Active scan looks for devices while the activity is in front.
		super.onResume();
		// Start media router discovery
		mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
	}

	@Override
	protected void onPause() {
		// Discovery stays registered across a pause unless the activity is finishing.
		if (isFinishing()) {
			// End media router discovery
			mMediaRouter.removeCallback(mMediaRouterCallback);
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// A destroy without finishing (e.g. a rotation) skips the removal in onPause.
		mMediaRouter.removeCallback(mMediaRouterCallback);
		// Ends any Cast session before the server and sounds are released.
		teardown();
		mServer.stop();
		if (soundPool != null) {
			soundPool.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);
		// The sound item's check state mirrors soundWanted, which onOptionsItemSelected flips.
		menu.findItem(R.id.toggle_sound).setChecked(soundWanted);
		// The cast button gets the same selector used for discovery, so it lists only compatible
		// devices.
		MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(menu
				.findItem(R.id.media_route_menu_item));
		// Set the MediaRouteActionProvider selector for device discovery.
		mediaRouteActionProvider.setRouteSelector(mMediaRouteSelector);
		return true;
	}

	/**
	 * Handles the menu buttons: Edit Cards brings up the preference activity,
	 * Restart shuffles a new set of cards back into play, and the others
	 * toggle sound or descriptions, show the privacy policy or the about
	 * message.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent;
		switch (item.getItemId()) {
		case R.id.edit_cards: {
			myIntent = new Intent();
			myIntent.setClass(this, PreferenceActivity.class);
			// Request code 0 is what onActivityResult checks for.
			startActivityForResult(myIntent, 0);
			break;
		}
		case R.id.restart: {
			resetGame();
			break;
		}

		case R.id.toggle_sound: {
			// The toggled check state becomes the new setting and is persisted, so popRandCard and
			// the next launch see it.
			item.setChecked(!item.isChecked());
			soundWanted = item.isChecked();
			SharedPreferences.Editor editor = m_defaultPreference.edit();
			editor.putBoolean(PREF_SOUND, soundWanted);
			editor.apply();
			break;
		}
		case R.id.policy: {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/PrivacyPolicy.md"));
			startActivity(browserIntent);
			return true;
		}

		case R.id.toggleDescriptions: {
			toggleDescriptionViewState();
			break;
		}

		case R.id.about: {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
			alertDialog.setTitle("About");
			alertDialog.setMessage(R.string.about_description);
			alertDialog.setPositiveButton("Okay, Then.", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog alert = alertDialog.create();
			alert.show();
			break;
		}
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 0) {
			// Result 8 rebuilds the deck right away, even if the user then declines the reshuffle,
			// and Yes runs resetGame, which rebuilds it again. Result 9 resets and reopens the
			// editor. Other codes are ignored.
			if (resultCode == 8) {
				readyStack();
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
				alertDialog.setTitle("Restart Game");
				alertDialog.setMessage("So you changed your deck. Care to reshuffle?");
				alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						resetGame();
					}
				});
				AlertDialog alert = alertDialog.create();
				alert.show();

			} else if (resultCode == 9) {
				resetGame();

				Intent myIntent = new Intent();
				myIntent.setClass(this, PreferenceActivity.class);
				startActivityForResult(myIntent, 0);

			}
		}
	}

	/**
	 * Start the receiver app
	 */
	private void launchReceiver() {
		try {
			// The receiver stopping on its own also ends the session.
			mCastListener = new Cast.Listener() {
				@Override
				public void onApplicationDisconnected(int errorCode) {
					Log.d(TAG, "application has stopped");
					teardown();
				}
			};
			// Connect to Google Play services
			mConnectionCallbacks = new ConnectionCallbacks();
			mConnectionFailedListener = new ConnectionFailedListener();
			Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(mSelectedDevice, mCastListener);
			mApiClient = new GoogleApiClient.Builder(this).addApi(Cast.API, apiOptionsBuilder.build())
					.addConnectionCallbacks(mConnectionCallbacks).addOnConnectionFailedListener(mConnectionFailedListener).build();

			// Connecting is asynchronous; ConnectionCallbacks or ConnectionFailedListener
			// continues the flow.
			mApiClient.connect();
		} catch (Exception e) {
			Log.e(TAG, "Failed launchReceiver", e);
		}
	}

	/**
	 * Tear down the connection to the receiver
	 */
	private void teardown() {
		Log.d(TAG, "teardown");
		if (mApiClient != null) {
			// The receiver app is stopped and the channel removed only if it was launched and the
			// client is still connected; mApplicationStarted is cleared either way.
			if (mApplicationStarted) {
				if (mApiClient.isConnected()) {
					try {
						Cast.CastApi.stopApplication(mApiClient);
						if (mHelloWorldChannel != null) {
							Cast.CastApi.removeMessageReceivedCallbacks(mApiClient, mHelloWorldChannel.getNamespace());
							mHelloWorldChannel = null;
						}
					} catch (IOException e) {
						Log.e(TAG, "Exception while removing channel", e);
					}
				}
				mApplicationStarted = false;
			}
			if (mApiClient.isConnected()) {
				mApiClient.disconnect();
			}
			// With the client null, onConnected and sendMessage skip their work, and a repeated
			// teardown only clears the device and the reconnect flag.
			mApiClient = null;
		}
		mSelectedDevice = null;
		mWaitingForReconnect = false;
	}

	/**
	 * Send a text message to the receiver
	 *
	 * @param message
	 */
	private void sendMessage(String message) {
		// Messages are dropped silently until the channel exists, which is after a successful
		// launch; delivery failures are only logged.
		if (mApiClient != null && mHelloWorldChannel != null) {
			try {
				Cast.CastApi.sendMessage(mApiClient, mHelloWorldChannel.getNamespace(), message).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status result) {
						if (!result.isSuccess()) {
							Log.e(TAG, "Sending message failed");
						}
					}
				});
			} catch (Exception e) {
				Log.e(TAG, "Exception while sending message", e);
			}
			// Logged whether or not the send threw.
			Log.d(TAG, "Entered if for sendMessage and completed");
		}
	}

	/**
	 * Default card names in deck order; readyStack strips the three-digit prefix and underscore,
	 * leaving the name.
	 */
	private String[] numCards = { "000_A", "001_2", "002_3", "003_4", "004_5", "005_6", "006_7", "007_8", "008_9", "009_10", "010_J", "011_Q", "012_K" };

	// Gets metric information about our screen
	private void getDisplayInformation() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Pixel size of the default display.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		m_height = displayMetrics.heightPixels;
		m_width = displayMetrics.widthPixels;
	}

	/**
	 * Moves the description horizontally using a value animator; y is kept
	 * constant. Only animates while descriptions are visible.
	 * 
	 * @param animate
	 *            - true, slides in from start: false, slides out to the left
	 * @param start
	 *            - starting x position
	 */
	private void animateDescription(boolean animate, float start) {
		// Layout left is the resting position; for a slide-out it becomes the start and the target
		// becomes minus the width, just off the left edge.
		float target = m_tvDescription.getLeft();
		m_tvDescription.setVisibility(View.INVISIBLE);
		m_tvDescription.setText(m_actualDescription);
		if (animate) {
			m_tvDescription.setX(start);
		} else {
			m_tvDescription.setX(target);
			target = -m_tvDescription.getWidth();
		}
		// With descriptions off, the view is still made visible but left at the start position,
		// e.g. minus its width after a draw, so it stays off screen.
		m_tvDescription.setVisibility(View.VISIBLE);
		ValueAnimator animator = ObjectAnimator.ofFloat(m_tvDescription, TextView.X, start, target);
		animator.setDuration(500);
		if (m_descriptionVisible) {
			Log.d(getPackageName(), "ANIMATING");
			animator.start();
		}
	}

}

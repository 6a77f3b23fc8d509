/*
 * Base class for the Robolectric tests. Every activity is built through start(), which runs it to
 * the resumed state, records its controller for teardown and drains the main looper. The helpers
 * then act as a user would: drag sends a down, move and up touch sequence, and menu fires a
 * toolbar item. Each helper ends by idling the main looper, because queued main-thread work waits
 * until the looper is idled. For each test, newProcess first clears the androidx router's static
 * instance, and closeActivities finally tears down every activity that start() recorded.
 */
package com.elnonix.kingscupcast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.mediarouter.media.MediaRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Drives the app as a user does: starts its activities, drags, and picks menu items. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

   /**
    * Every activity started through start(), in start order. Activities built directly with
    * Robolectric.buildActivity are not in it, so their tests must destroy them.
    */
   private final List<ActivityController<?>> started = new ArrayList<>();

   @Before
   public void newProcess() {
      // Each test is a fresh start of the app: Robolectric resets the framework's media router
      // between tests, but not the androidx router built on it.
      ReflectionHelpers.setStaticField(MediaRouter.class, "sGlobal", null);
   }

   @After
   public void closeActivities() {
      // Destroying MainActivity stops its image server, which frees the port for the next test.
      for (ActivityController<?> controller : started)
         controller.pause().stop().destroy();
   }

   <T extends Activity> T start(Class<T> type, Intent intent) {
      // setup() takes the activity through create, start and resume to a visible window, so its
      // views and toolbar menu are ready when start returns.
      ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
      started.add(controller);
      idle();
      return controller.get();
   }

   MainActivity startMain() {
      return start(MainActivity.class, null);
   }

   static void idle() {
      // Runs everything queued on the main looper, such as posted runnables and handler messages;
      // every helper below calls it after acting.
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** Touches the view, moves it by dx and lets go. */
   static void drag(View view, float dx) {
      long now = SystemClock.uptimeMillis();
      // Down, move and up share one down time and are 10 ms apart. The move and the up are dx
      // pixels right of the down point, so a negative dx drags left.
      view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
      view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100 + dx, 100, 0));
      view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
      idle();
   }

   static void draw(MainActivity main) {
      // A 50-pixel drag to the right on the card view is what these tests use to draw one card.
      drag(main.findViewById(R.id.card), 50);
   }

   static String text(Activity activity, int id) {
      return ((TextView) activity.findViewById(id)).getText().toString();
   }

   static void menu(Activity activity, int toolbarId, int itemId) {
      ((Toolbar) activity.findViewById(toolbarId)).getMenu().performIdentifierAction(itemId, 0);
      idle();
   }

   static SharedPreferences prefs(Activity activity, String name) {
      return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
   }

   static <T> T field(Object owner, String name) {
      // Reads a private field by name through reflection. T is not checked here, so a wrong type
      // fails with ClassCastException where the caller uses the value.
      return ReflectionHelpers.getField(owner, name);
   }
}

/*
 * Exercises the card editor end to end. openEditor starts the game, picks the edit item from its
 * menu and builds the editor from the intent that main asked to start for request 0. Saving a card
 * writes the DEFAULT, DESCRIPTIONS and TITLES preference files and finishes the editor so it can
 * relaunch itself, which followRestart follows. answer hands the editor's result code to main's
 * onActivityResult by hand, because the editor was built on its own and its result would not
 * otherwise reach main.
 */
package com.elnonix.kingscupcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

public class CardEditorTest extends AppTest {

   /**
    * Both are set by openEditor. editor is replaced each time followRestart picks up a relaunch,
    * so an older reference points at a finished instance.
    */
   MainActivity main;
   PreferenceActivity editor;

   /** Starts the app and opens the card editor from its menu; results go back to request 0. */
   void openEditor() {
      main = startMain();
      menu(main, R.id.my_awesome_toolbar, R.id.edit_cards);
      // Reading the next started-for-result intent also consumes it, so a later read in the same
      // test sees only intents started afterwards.
      ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
      assertEquals(0, request.requestCode);
      editor = start(PreferenceActivity.class, request.intent);
   }

   /** The editor restarts itself after a change: follow it. */
   void followRestart() {
      // After a save or delete the old instance must be finishing; the intent it started for its
      // successor is consumed here.
      assertTrue(editor.isFinishing());
      editor = start(PreferenceActivity.class, shadowOf(editor).getNextStartedActivity());
   }

   PreferenceScreen cards() {
      return ((CardEditor) editor.getFragmentManager().findFragmentById(R.id.content_frame)).getPreferenceScreen();
   }

   Dialog openCard(String key) {
      Preference card = cards().findPreference(key);
      // Calls the preference's click listener directly instead of clicking a list row, then
      // returns the most recent dialog, which is the card's edit dialog.
      card.getOnPreferenceClickListener().onPreferenceClick(card);
      return ShadowDialog.getLatestDialog();
   }

   static void fill(Dialog dialog, int id, String value) {
      ((EditText) dialog.findViewById(id)).setText(value);
   }

   void addCard(String name, String description) {
      editor.findViewById(R.id.fab).performClick();
      Dialog dialog = ShadowDialog.getLatestDialog();
      fill(dialog, R.id.etCardName, name);
      fill(dialog, R.id.etDescription, description);
      dialog.findViewById(R.id.btnSave).performClick();
      followRestart();
   }

   void editCard(String key, String description, String title) {
      Dialog dialog = openCard(key);
      fill(dialog, R.id.etDescription, description);
      fill(dialog, R.id.etCardTitle, title);
      dialog.findViewById(R.id.btnSave).performClick();
      followRestart();
   }

   Set<String> deck() {
      // Copied into a TreeSet so that assertions see a sorted set and never modify the set that
      // SharedPreferences returns.
      return new TreeSet<>(prefs(editor, "DEFAULT").getStringSet("DECK", null));
   }

   String description(String name) {
      return prefs(editor, "DESCRIPTIONS").getString(name, null);
   }

   void answer(int resultCode, int button) {
      // Request 0 matches the request openEditor saw. A result code of 8 is expected to make main
      // ask the Restart Game question.
      main.onActivityResult(0, resultCode, null);
      idle();
      AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals("Restart Game", shadowOf(question).getTitle().toString());
      question.getButton(button).performClick();
      idle();
   }

   @Test
   public void listsTheDeckSorted() {
      // With no deck stored yet the editor closes.
      assertTrue(start(PreferenceActivity.class, null).isFinishing());
      openEditor();
      List<String> keys = new ArrayList<>();
      for (int i = 0; i < cards().getPreferenceCount(); i++) {
         Preference card = cards().getPreference(i);
         keys.add(card.getKey());
         // Default keys carry a three-digit index and an underscore, so substring(4) of "000_A" is
         // "A", the card name used both as the title and as the key into DESCRIPTIONS.
         assertEquals(card.getKey().substring(4), card.getTitle());
         assertEquals(description(card.getTitle().toString()), card.getSummary());
      }
      // The zero-padded index makes text order match deck order, so the editor must list 000_A
      // through 012_K in that order.
      assertEquals(new ArrayList<>(MainActivityTest.DEFAULT_DECK.stream().sorted().toList()), keys);
   }

   @Test
   public void editedDefaultCardReachesTheGameAfterTheReshuffleQuestion() {
      openEditor();
      draw(main);
      // This is the card on show before the edit; after a No to the question it must still be
      // shown.
      String shown = text(main, R.id.topCardText);
      Dialog dialog = openCard("000_A");
      // A default card's name can't be changed; only its description and title are editable.
      assertFalse(dialog.findViewById(R.id.etCardName).isEnabled());
      fill(dialog, R.id.etDescription, "Drink twice");
      fill(dialog, R.id.etCardTitle, "Double");
      dialog.findViewById(R.id.btnSave).performClick();

      // Result code 8 is what main turns into the Restart Game question below.
      assertEquals(8, shadowOf(editor).getResultCode());
      assertEquals("Drink twice", description("A"));
      assertEquals("Double", prefs(editor, "TITLES").getString("A", null));
      // Editing changes values, not keys: exactly one key still ends in _A, and it is the same
      // 000_A.
      assertEquals(Arrays.asList("000_A"), deck().stream().filter(key -> key.endsWith("_A")).toList());

      // No keeps the current game, yet the cards already stacked in main carry the new text.
      answer(8, DialogInterface.BUTTON_NEGATIVE);
      assertEquals(shown, text(main, R.id.topCardText));
      Stack<Card> cards = field(main, "deckOfCards");
      Card ace = cards.stream().filter(card -> card.getName().equals("A")).findFirst().get();
      assertEquals("Drink twice", ace.getDescription());
      assertEquals("Double", ace.getDescriptionTitle());

      // Yes restarts the game: the top card is blank and the deck is back to 52.
      answer(8, DialogInterface.BUTTON_POSITIVE);
      assertEquals("", text(main, R.id.topCardText));
      assertEquals("Kings: 0\t\tCards Left: 52", text(main, R.id.kingsCount));
   }

   @Test
   public void restoresADefaultCard() {
      openEditor();
      // Edited first so that restoring has something to undo.
      editCard("000_A", "Drink twice", "Double");

      Dialog dialog = openCard("000_A");
      assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnRestoreDefault).getVisibility());
      dialog.findViewById(R.id.btnRestoreDefault).performClick();
      // Restoring writes the string resources back into DESCRIPTIONS and TITLES, and the test
      // reads them without following a restart.
      assertEquals(main.getString(R.string.description_A), description("A"));
      assertEquals(main.getString(R.string.title_A), prefs(editor, "TITLES").getString("A", null));
   }

   @Test
   public void addsCustomCardsWithUniqueNames() {
      openEditor();
      // An empty name and an empty description give a card named CARD with the stock description
      // checked below.
      addCard("", "");
      // Lower-case "card" is upper-cased to CARD, which the card above already uses, so it is
      // stored as CARD0.
      addCard("card", "Everyone sings");
      // The underscore is replaced, giving A-B, so the key 100002_A-B contains only the underscore
      // after its index.
      addCard("a_b", "Swap seats");

      // Custom cards take indexes from 100000 upward in the order they are added, while the
      // defaults use 000 to 012.
      assertTrue(deck().containsAll(Arrays.asList("100000_CARD", "100001_CARD0", "100002_A-B")));
      assertEquals("I'm too cool to write a description. So everyone drink up!", description("CARD"));
      assertEquals("Everyone sings", description("CARD0"));
      // Six-digit indexes sort after 012_K, so the newest custom card is listed last.
      assertEquals("100002_A-B", cards().getPreference(cards().getPreferenceCount() - 1).getKey());

      answer(8, DialogInterface.BUTTON_POSITIVE);
      // Three custom cards add 12 to the 52 default cards, so each custom card is dealt four
      // times, as each default card is.
      assertEquals("Kings: 0\t\tCards Left: 64", text(main, R.id.kingsCount));
   }

   @Test
   public void renamesACustomCardKeepingItsIndex() {
      openEditor();
      addCard("toast", "Raise a glass");
      Dialog dialog = openCard("100000_TOAST");
      // Unlike a default card, a custom card may be renamed and deleted.
      assertTrue(dialog.findViewById(R.id.etCardName).isEnabled());
      assertTrue(dialog.findViewById(R.id.btnDelete).isEnabled());
      fill(dialog, R.id.etCardName, "beer");
      dialog.findViewById(R.id.btnSave).performClick();
      followRestart();

      // The index 100000 stays and only the name part of the key changes. The description moves to
      // the new name and the old entry is removed.
      assertTrue(deck().contains("100000_BEER"));
      assertFalse(deck().contains("100000_TOAST"));
      assertEquals("Raise a glass", description("BEER"));
      assertNull(description("TOAST"));
   }

   @Test
   public void deletesACustomCardOnceConfirmed() {
      openEditor();
      addCard("toast", "Raise a glass");
      Dialog dialog = openCard("100000_TOAST");
      dialog.findViewById(R.id.btnDelete).performClick();
      // No on the confirmation leaves the card in place and does not restart the editor.
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      idle();
      assertTrue(deck().contains("100000_TOAST"));

      dialog.findViewById(R.id.btnDelete).performClick();
      AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals("Delete Card", shadowOf(confirm).getTitle().toString());
      confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      idle();
      followRestart();

      assertFalse(deck().contains("100000_TOAST"));
      assertNull(description("TOAST"));
      // Only the 13 default entries remain.
      assertEquals(13, cards().getPreferenceCount());
   }

   @Test
   public void restoreAllBringsBackTheDefaultDeckAndReopensTheEditor() {
      openEditor();
      addCard("toast", "Raise a glass");
      editCard("000_A", "Drink twice", "Double");

      menu(editor, R.id.pref_toolbar, R.id.restoreAll);
      // Restore all answers with code 9 and closes the editor at once, removing the stored deck
      // rather than rewriting it.
      assertEquals(9, shadowOf(editor).getResultCode());
      assertTrue(editor.isFinishing());
      assertNull(prefs(editor, "DEFAULT").getStringSet("DECK", null));

      // Given code 9, main rewrites the default deck and texts, deals a new game and opens the
      // editor again for request 0.
      main.onActivityResult(0, 9, null);
      idle();
      assertEquals("Kings: 0\t\tCards Left: 52", text(main, R.id.kingsCount));
      assertEquals(MainActivityTest.DEFAULT_DECK, prefs(main, "DEFAULT").getStringSet("DECK", null));
      assertEquals(main.getString(R.string.description_A), description("A"));
      ShadowActivity.IntentForResult reopened = shadowOf(main).getNextStartedActivityForResult();
      assertEquals(0, reopened.requestCode);
      assertEquals(PreferenceActivity.class.getName(), reopened.intent.getComponent().getClassName());
   }
}

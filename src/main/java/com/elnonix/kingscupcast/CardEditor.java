/*
 * Lets the user view and edit the card deck kept in SharedPreferences: the file DEFAULT holds the
 * set "DECK" of card keys shaped "<index>_<NAME>", where keys starting with "0" are default cards
 * and custom ones get "1" plus a five-digit counter, while DESCRIPTIONS and TITLES map the NAME
 * part to its text. createMyPreference lists every key as a clickable row. A click on a row, or on
 * the floating button through a synthetic "NEWCARD" row, opens one edit dialog whose Save, Delete
 * and Restore handlers write those files. Each handler then finishes and restarts the activity so
 * the list is rebuilt from the saved data.
 */
package com.elnonix.kingscupcast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CardEditor extends PreferenceFragment {

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // The XML screen must be loaded first so that getPreferenceScreen in createMyPreference has
      // a root to append the card rows to.
      addPreferencesFromResource(R.xml.settings);
      createMyPreference();
   }

   private PreferenceScreen createMyPreference()
   {
      SharedPreferences     defaults;
      SharedPreferences     prefs;
      Set<String>           deck;
      List<String>          cardOrder;
      PreferenceScreen      root;

      defaults = getActivity().getSharedPreferences("DEFAULT",Context.MODE_PRIVATE);
      prefs = getActivity().getSharedPreferences("DESCRIPTIONS",Context.MODE_PRIVATE);

      root = getPreferenceScreen();
      deck = defaults.getStringSet("DECK", null);
      // With no stored deck there is nothing to list, so the host activity is closed and the
      // screen is returned unpopulated; the floating button listener is not wired in that case.
      if (deck == null) {
         getActivity().finish();
         return root;
      }
      cardOrder = new ArrayList<String>(deck);
      // Sorting the raw keys puts default cards ("0...") before custom ones ("1..."), and the
      // zero-padded counter keeps custom cards in creation order, e.g. "100002_X" before
      // "100010_A".
      Collections.sort(cardOrder);

      String defaultDescription = "No description set :(. Everyone drink up!";

      for (String item: cardOrder) {
         Preference p = new Preference(getActivity());
         p.setKey(item);
         // The title is the text after the first underscore, so "100007_DRAGON" shows as "DRAGON";
         // a key without an underscore shows whole, since indexOf returns -1 and the substring
         // starts at 0.
         p.setTitle(item.substring(item.indexOf("_") + 1, item.length()));
         // Descriptions are keyed by that name part, not by the full key, and fall back to the
         // placeholder text when none is stored.
         p.setSummary(prefs.getString(item.substring(item.indexOf("_") + 1, item.length()),defaultDescription));
         p.setSelectable(true);

         p.setOnPreferenceClickListener(new PreferenceClickListener());

         root.addPreference(p);
      }

      // The button belongs to the host activity's layout, so that layout must already be set and
      // contain R.id.fab when this fragment is created.
      FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
      fab.setOnClickListener(new MyOnClickListener());

      return root;

   }


   /**
    * Builds and shows the modal edit dialog for one row; the preference key decides the mode:
    * default card, existing custom card, or the synthetic "NEWCARD" entry.
    */
   private class PreferenceClickListener implements Preference.OnPreferenceClickListener {

      public boolean onPreferenceClick(Preference preference) {

         final SharedPreferences titlePrefs = getActivity().getSharedPreferences("TITLES", Context.MODE_PRIVATE);
         Log.d(getTag(), preference.getKey());
         // Captured as final so the button handlers below, which run after this method has
         // returned, still know which card the dialog was opened for.
         final String cardKey = preference.getKey();
         final Dialog dialog = new Dialog(getActivity(),R.style.AppBaseTheme_Dialog);
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog.setContentView(R.layout.modify_card);

         final EditText etDescription = (EditText)dialog.findViewById(R.id.etDescription);
         final EditText etCardName = (EditText)dialog.findViewById(R.id.etCardName);
         final EditText etCardTitle = (EditText)dialog.findViewById(R.id.etCardTitle);
         etCardName.setText(preference.getTitle());
         etDescription.setText(preference.getSummary());
         // Titles are looked up by the displayed name, the same name-part key that is used for
         // descriptions.
         etCardTitle.setText(titlePrefs.getString(preference.getTitle().toString(),""));
         Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
         Button btnSave = (Button)dialog.findViewById(R.id.btnSave);
         Button btnDelete = (Button)dialog.findViewById(R.id.btnDelete);
         final Button btnRestoreDefault = (Button)dialog.findViewById(R.id.btnRestoreDefault);
         // Default cards can't be renamed or deleted, only restored
         if (cardKey.substring(0, 1).matches("[0]")) {
            etCardName.setEnabled(false);
            btnDelete.setEnabled(false);
            btnRestoreDefault.setEnabled(true);
            btnRestoreDefault.setVisibility(View.VISIBLE);
         } else {

            etCardName.setEnabled(true);
            etCardTitle.setHint("(Optional title)");
            btnRestoreDefault.setEnabled(false);
            btnRestoreDefault.setVisibility(View.INVISIBLE);
            // Enable delete button for existing custom cards only
            if (cardKey.equals("NEWCARD")) {
               btnDelete.setEnabled(false);
               etCardName.setHint("Card name");
               // For a new card the fields are emptied so the synthetic row's title and summary
               // are not saved as card data.
               etDescription.setText("");
               etCardName.setText("");
               etDescription.setHint("Describe the card here, like potato.");
            } else {
               btnDelete.setEnabled(true);
            }

         }

         btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dialog.dismiss();
            }
         });

         btnRestoreDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               // Result code 8 is set before finishing so the calling activity receives it.
               getActivity().setResult(8);

               // A simple key retrieval from the original data package!
               SharedPreferences defaultDescriptions = getActivity().getSharedPreferences("DEFAULT_DESCRIPTIONS", Context.MODE_PRIVATE);
               SharedPreferences userDescriptions = getActivity().getSharedPreferences("DESCRIPTIONS", Context.MODE_PRIVATE);
               SharedPreferences.Editor descriptionEditor = userDescriptions.edit();

               // Same for titles
               SharedPreferences defaultTitles = getActivity().getSharedPreferences("DEFAULT_DESCRIPTION_TITLES", Context.MODE_PRIVATE);
               SharedPreferences userTitles = getActivity().getSharedPreferences("TITLES", Context.MODE_PRIVATE);
               SharedPreferences.Editor titleEditor = userTitles.edit();

               // The name field is disabled for default cards, so it still holds the original
               // name, and upper-casing matches how names are stored; a name missing from the
               // default files is restored as an empty string.
               String cardName = etCardName.getText().toString().toUpperCase(Locale.getDefault());
               descriptionEditor.putString(cardName, defaultDescriptions.getString(cardName, ""));
               titleEditor.putString(cardName, defaultTitles.getString(cardName, ""));
               descriptionEditor.commit();
               titleEditor.commit();

               dialog.dismiss();

               // Finishing and restarting with the same intent rebuilds the list so it shows the
               // restored text.
               getActivity().finish();
               startActivity(getActivity().getIntent());

            }
         });


         btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               getActivity().setResult(8);

               String altCardKey = cardKey;
               // Trimmed and upper-cased so that names compare and store consistently; an empty
               // entry becomes "CARD".
               String cardName = etCardName.getText().toString().trim().toUpperCase(Locale.getDefault());
               cardName = cardName.isEmpty() ? "CARD" : cardName;
               // Underscores and backslashes become dashes because the first underscore separates
               // the index from the name; "MY_CARD" turns into "MY-CARD".
               cardName = cardName.replaceAll("[_\\\\]", "-");

               // For edits the description key is the name part of the existing key; the new-card
               // and rename branches below replace it with the new name.
               if (altCardKey.contains("_"))
                  altCardKey = altCardKey.substring(altCardKey.indexOf("_") + 1, altCardKey.length());

               SharedPreferences descriptions = getActivity().getSharedPreferences("DESCRIPTIONS",Context.MODE_PRIVATE);
               SharedPreferences deck = getActivity().getSharedPreferences("DEFAULT",Context.MODE_PRIVATE);

               // Increment custom card count and store.
               int    customCardCount = descriptions.getInt("CUSTOMCARDCOUNT", 0);
               SharedPreferences.Editor descriptionEdit = descriptions.edit();

               SharedPreferences.Editor titleEdit = (getActivity().getSharedPreferences("TITLES", Context.MODE_PRIVATE)).edit();

               SharedPreferences.Editor deckEdit = deck.edit();

               Set<String> cards;
               String selected;

               if(cardKey.equals("NEWCARD")) {

                  // New custom card
                  cards = deck.getStringSet("DECK",null);
                  // The counter is appended until the name is free, and the digits accumulate: if
                  // "KING" and "KING0" are taken, the loop tries "KING0" and then "KING01".
                  int n = 0;
                  // Make user-defined card name unique
                  while (isNameTaken(cardName)) {
                     cardName += String.valueOf(n);
                     n++;
                  }
                  // With a counter of 7 and the name "DRAGON" the key is "100007_DRAGON"; the
                  // counter is bumped afterwards so the next new card gets 8.
                  selected = "1"+String.format(Locale.getDefault(),"%05d",customCardCount) + "_" + cardName;
                  cards.add(selected);
                  // clear wipes every key in the DEFAULT file before DECK is rewritten, so DECK is
                  // the only entry left after the commit.
                  deckEdit.clear();
                  deckEdit.putStringSet("DECK",cards);
                  altCardKey = selected.substring(selected.indexOf("_") + 1, selected.length());
                  customCardCount++;

               }

               else if (cardKey.substring(0, 1).matches("[1]"))
               {
                  // Rename an existing custom card, keeping its index
                  String sKey[] = cardKey.split("[_]+");
                  // sKey[0] keeps the "1xxxxx" index so the card keeps its sort position, and
                  // sKey[1] is the old name whose description and title are dropped below.
                  String indexSelected = sKey[0];
                  cards = deck.getStringSet("DECK",null);
                  cards.remove(cardKey);

                  int j = 0;
                  while(isNameTaken(cardName))
                  {
                     cardName += String.valueOf(j);
                     j++;
                  }

                  selected = indexSelected + "_" + cardName;
                  cards.add(selected);
                  descriptionEdit.remove(sKey[1]);
                  titleEdit.remove(sKey[1]);
                  altCardKey = selected.substring(selected.indexOf("_") + 1, selected.length());
                  deckEdit.clear();
                  deckEdit.putStringSet("DECK", cards);

               }

               // Write the new description to the system

               String description = etDescription.getText().toString().trim();
               // An empty description is replaced with placeholder text so that a row never shows
               // blank.
               description = description.isEmpty() ? "I'm too cool to write a description. So everyone drink up!" : description;
               // For a default card neither branch ran, so only its description and title are
               // overwritten under its existing name and the deck is left unchanged.
               descriptionEdit.putString(altCardKey,description);
               titleEdit.putString(altCardKey,etCardTitle.getText().toString().trim());

               // The counter is written on every save, but only the new-card branch changes its
               // value.
               descriptionEdit.putInt("CUSTOMCARDCOUNT", customCardCount);
               // Each editor commits to its own file, and the deck is committed last.
               titleEdit.commit();
               descriptionEdit.commit();
               deckEdit.commit();

               dialog.dismiss();

               getActivity().finish();
               startActivity(getActivity().getIntent());

            }
         });

         // Ask for confirmation before deleting a custom card
         btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
               getActivity().setResult(8); // Update code indicating a change has been made to descriptions

               AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
               adBuilder.setTitle("Delete Card");
               adBuilder.setMessage("I agree. This card isn't cool anymore. Are you sure?");

               adBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.cancel();
                  }
               });

               adBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialogInterface, int which) {


                     SharedPreferences descriptions;
                     SharedPreferences deck;
                     SharedPreferences titles;
                     descriptions = getActivity().getSharedPreferences("DESCRIPTIONS", Context.MODE_PRIVATE);
                     deck = getActivity().getSharedPreferences("DEFAULT", Context.MODE_PRIVATE);
                     titles = getActivity().getSharedPreferences("TITLES", Context.MODE_PRIVATE);

                     SharedPreferences.Editor descriptionsEdit = descriptions.edit();
                     SharedPreferences.Editor deckEdit = deck.edit();
                     SharedPreferences.Editor titleEdit = titles.edit();

                     Set<String> cards;

                     String selected;

                     cards = deck.getStringSet("DECK",null);
                     // The full key is removed from the deck, while the description and title are
                     // removed under the name part only.
                     cards.remove(cardKey);
                     deckEdit.clear();
                     deckEdit.putStringSet("DECK", cards);
                     selected = cardKey.substring(cardKey.indexOf("_") + 1, cardKey.length());

                     // This removes the choice from defaults for good.
                     descriptionsEdit.remove(selected);
                     titleEdit.remove(selected);
                     descriptionsEdit.commit();
                     titleEdit.commit();
                     deckEdit.commit();

                     dialogInterface.dismiss();
                     // Both the confirmation alert and the edit dialog are closed before the
                     // activity restarts.
                     dialog.dismiss();

                     getActivity().finish();
                     startActivity(getActivity().getIntent());
                  }
               });

               AlertDialog alert = adBuilder.create();
               alert.show();

            }
         });

         // show returns at once; all saving happens later, inside the button handlers.
         dialog.show();

         // Returning true marks the click as handled.
         return true;
      }

      // Returns true if a card with this name is already in the deck
      private boolean isNameTaken(String name)
      {
         // The comparison is exact and case-sensitive against the name part of every deck key,
         // read fresh from storage on each call, so callers pass the name already upper-cased.
         SharedPreferences deck;
         deck = getActivity().getSharedPreferences("DEFAULT",Context.MODE_PRIVATE);
         List<String> existingDeckNamesReduced = new ArrayList<String>();
         for (String card : deck.getStringSet("DECK", null))
            existingDeckNamesReduced.add(card.substring(card.indexOf("_") + 1, card.length()));

         for (String orig : existingDeckNamesReduced) {
            if (orig.equals(name))
               return true;
         }
         return false;
      }
   }

   /**
    * The floating button reuses the row dialog by building a preference with the key "NEWCARD",
    * which is never added to the screen.
    */
   private class MyOnClickListener implements View.OnClickListener{
      public void onClick(View v) {
         Preference p = new Preference(getActivity());
         p.setKey("NEWCARD");
         p.setTitle("Add New Card");
         p.setSummary("Create a new card with a fresh rule and add it to your deck.We all know how much" +
               " you like bigger decks.");
         (new PreferenceClickListener()).onPreferenceClick(p);
      }
   }

}

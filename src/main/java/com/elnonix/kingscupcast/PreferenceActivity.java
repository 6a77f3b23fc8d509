/*
 * Hosts CardEditor under a toolbar and offers a menu action that wipes all saved card data.
 * ResetDeck clears the DESCRIPTIONS and TITLES files and removes DECK from the DEFAULT file, then
 * finishes with result code 9.
 */
package com.elnonix.kingscupcast;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class PreferenceActivity extends AppCompatActivity
{
   
   @Override protected void onCreate(Bundle savedInstanceState)
   {
      
      
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.preference);
      
      Toolbar toolbar = (Toolbar) findViewById(R.id.pref_toolbar);
      setSupportActionBar(toolbar);
      
      // The fragment is added after setContentView so that the container R.id.content_frame
      // exists.
      getFragmentManager().beginTransaction().replace(R.id.content_frame, new CardEditor()).commit();
      
   }
   
   public boolean onCreateOptionsMenu (Menu menu)
   {
      super.onCreateOptionsMenu(menu);
      
      getMenuInflater().inflate(R.menu.editcard_menu, menu);
      return(true);
   }
   
   public boolean onOptionsItemSelected(MenuItem item)
   {
      // Every menu item is reported as handled, but only restoreAll does anything.
      if (item.getItemId()==R.id.restoreAll)
      {
         ResetDeck();
      }
      
      return(true);
   }
   
   private void ResetDeck()
   {
      // Deletes the descriptors, titles and deck structure from the phone's
      // memory. This causes the program to reset itself to default.
      SharedPreferences                 descriptions;
      SharedPreferences                 titles;
      SharedPreferences                 deck;
      SharedPreferences.Editor          descriptionsEdit;
      SharedPreferences.Editor          deckEdit;
      SharedPreferences.Editor          titleEdit;
      
      descriptions = getSharedPreferences("DESCRIPTIONS", Context.MODE_PRIVATE);
      descriptionsEdit = descriptions.edit();
      
      titles = getSharedPreferences("TITLES", Context.MODE_PRIVATE);
      titleEdit = titles.edit();
      
      deck = getSharedPreferences("DEFAULT", Context.MODE_PRIVATE);
      deckEdit = deck.edit();
      
      descriptionsEdit.clear();
      titleEdit.clear();
      // Putting null for a key removes it, so the next time CardEditor opens it finds no deck and
      // closes.
      deckEdit.putStringSet("DECK", null);
      
      descriptionsEdit.commit();
      titleEdit.commit();
      deckEdit.commit();
      
      // The result code is set before finish so that the caller receives it.
      setResult(9);
      finish();
   }
   
   
}

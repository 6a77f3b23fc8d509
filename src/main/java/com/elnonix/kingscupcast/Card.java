/*
 * Plain data with no behaviour: each getter returns and each setter replaces one field, without
 * checks, so null or any other text is stored as given.
 */
package com.elnonix.kingscupcast;

/**
 * One playing card of the deck: its name ("A", "10", "K" or a custom name), suit, rule text and
 * look. A new Card is the blank card shown after a restart and once the deck is empty.
 */
public class Card {

   private String m_name = "";
   private String m_suite = "";
   private String m_description = "";
   private String m_descriptionTitle = "";
   /**
    * Unlike the text fields, color and type start with a word rather than an empty string.
    */
   private String m_color = "black";
   private String m_type = "none";
   /**
    * A drawable resource id, not a name: a new card carries the app logo where a suit icon would
    * go.
    */
   private int m_suiteIcon = R.drawable.kings_cup_logo;

   public String getName()
   {
      return m_name;
   }

   public void setName(String name)
   {
      m_name = name;
   }

   public String getSuite()
   {
      return m_suite;
   }

   public void setSuite(String suite)
   {
      m_suite = suite;
   }

   public String getDescription()
   {
      return m_description;
   }

   public void setDescription(String description)
   {
      m_description = description;
   }

   public String getDescriptionTitle()
   {
      return m_descriptionTitle;
   }

   public void setDescriptionTitle(String descriptionTitle)
   {
      m_descriptionTitle = descriptionTitle;
   }

   public String getColor()
   {
      return m_color;
   }

   public void setColor(String color)
   {
      m_color = color;
   }

   public String getType()
   {
      return m_type;
   }

   public void setType(String type)
   {
      m_type = type;
   }

   public int getSuiteIcon()
   {
      return m_suiteIcon;
   }

   public void setSuiteIcon(int suiteIcon)
   {
      m_suiteIcon = suiteIcon;
   }
}

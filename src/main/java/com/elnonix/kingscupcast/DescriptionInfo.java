/*
 * Holds a card title and its description, both set once in the constructor and read through two
 * getters.
 */
package com.elnonix.kingscupcast;

public class DescriptionInfo{

   private String m_title;
   private String m_description;

   public DescriptionInfo(String title, String description)
   {
      m_title = title;
      m_description = description;
   }

   public String getDescription()
   {
      return m_description;
   }

   public String getTitle()
   {
      return m_title;
   }
}

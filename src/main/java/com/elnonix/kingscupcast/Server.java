/*
 * Runs a minimal NanoHTTPD server that answers every request, whatever its path or method, with
 * the clubs drawable encoded as PNG. If the bitmap can't be decoded or compressed, it falls back
 * to a small HTML page that shows a remote image.
 */
package com.elnonix.kingscupcast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class Server extends NanoHTTPD {

   Context mContext;
   public Server(int port, Context context) { //Constructor
      super(port);
      mContext = context;
   }

   public Server(String hostname, int port, Context context) {
      super(hostname, port);
      mContext = context;
   }


   @Override
   public Response serve(IHTTPSession session) {
      // The image is decoded again on each request, and the Context is used only to reach
      // resources.
      Bitmap yourbitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.clubs);
      ByteArrayOutputStream bao = new ByteArrayOutputStream();
      // PNG is lossless, so the quality argument 0 is ignored; bao.size() gives the exact length
      // that the fixed-length response needs.
      if (yourbitmap != null && yourbitmap.compress(Bitmap.CompressFormat.PNG,0, bao)) {
         return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(bao.toByteArray()), bao.size());
      }
      else {
         return newFixedLengthResponse("<html>"+
                 "<img src=\"http://cards.example/wp-content/uploads/2013/12/6a00e552737cff8833019b03004e09970d.jpg\">"+
                 "</html>");
      }
   }
}

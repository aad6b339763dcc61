/*
 * Base activity that pans the window for the soft keyboard, installs the shared base layout, and
 * caches view lookups by id so repeated findViewById calls skip the tree search.
 */
package com.jalvadex.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

public class TopBaseActivity extends AppCompatActivity {
   private Context mContext;
   private SparseArray<View> mCommonViews = new SparseArray<>();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
      setContentView(R.layout.activity_base);
   }

   /**
    * Checks the cache first and falls back to the real lookup, storing the result; a null result
    * is stored too, so it is looked up again next time. The cast is unchecked, so a wrong V fails
    * at the caller.
    */
   public <V extends View> V findView(@IdRes int viewId) {
      View v = mCommonViews.get(viewId);
      if(v == null){
         v = super.findViewById(viewId);
         mCommonViews.put(viewId,v);
      }
      return (V) v;
   }

   @Override
   public View findViewById(@IdRes int id) {
      return findView(id);
   }

}

/*
 * Runs Utils.ClearDbForOtherUser on IntentService's worker thread each time the service is
 * started, one intent at a time, keeping the database work off the main thread.
 */
package com.accenture.main.presentation.view.service;

import android.app.IntentService;
import android.content.Intent;

import com.accenture.common.Utils;
import com.accenture.common.presentation.util.LogUtils;

public class ClearCacheService extends IntentService {
  private static final String TAG = "ClearCacheService";

  public ClearCacheService() {
    // The string names the worker thread.
    super("ClearCacheService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {

    LogUtils.d(TAG, "ClearCacheService before goHome: ClearDbForOtherUser ");
    Utils.ClearDbForOtherUser();
  }


}

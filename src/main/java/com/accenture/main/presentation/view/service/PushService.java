/*
 * Subclasses JPush's JCommonService with no added behaviour.
 */
package com.accenture.main.presentation.view.service;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}

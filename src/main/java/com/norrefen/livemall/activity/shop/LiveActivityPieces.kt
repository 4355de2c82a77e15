package com.norrefen.livemall.activity.shop

/**
 * The live screen builds its popups, picker and listeners here from the pieces written for it.
 */
fun createWinTheBid(activity: LiveActivity) = SuccessPopup(activity)()
fun createRealtimeManager(activity: LiveActivity) = RealtimePopupFactory(activity)()
fun createPvTime(activity: LiveActivity) = TimePickerFactory(activity)()
fun createDelaySelector(activity: LiveActivity) = DelayPopupProvider(activity)()
fun groupListener(activity: LiveActivity) = MemberEnterListener(activity)
fun takePictureListener(activity: LiveActivity) = PictureResultListener(activity)

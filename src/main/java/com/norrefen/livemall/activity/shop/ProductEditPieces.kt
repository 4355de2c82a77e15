/*
 * Builds the popups, pickers and picker setup for the two product-edit screens, one helper class
 * per piece. Each function is overloaded on ProductEditActivity and ProductEditActivity2, so the
 * type of the calling screen picks which helper runs. The same names are also overloaded on
 * LiveActivity in LiveActivityPieces, and Kotlin resolves them by parameter type. The typealiases
 * give some helper types a second name that callers can use.
 */
package com.norrefen.livemall.activity.shop

/**
 * The two product-edit screens build their popups and pickers here, each from the pieces written
 * for that screen.
 */
typealias TypeSelectorCreator = ProductEditTypeSelector
/**
 * Only new names; no new type is created, so either name can be used wherever the other is
 * expected.
 */
typealias ProductEditTypeItemClickListener = TypeSelectorItemClickListener
typealias ProductEditTypeDismissListener = TypeSelectorDismissListener
typealias PictureResultCallback = PhotoSelectResultListener

/**
 * The trailing () calls the helper's invoke operator, so each function returns whatever that
 * operator builds.
 */
fun createTypeSelector(activity: ProductEditActivity) = ProductEditTypeSelector(activity)()
fun createWarehouseSelector(activity: ProductEditActivity) = ProductEditWarehouseSelector(activity)()
fun createCategorySelector(activity: ProductEditActivity) = CategorySelector(activity)()
fun createCategorySelector2(activity: ProductEditActivity) = CategorySelector2(activity)()
fun createDelaySelector(activity: ProductEditActivity) = DelaySelector(activity)()
fun createStateSelector(activity: ProductEditActivity) = StateSelectorCreator(activity)()
fun createPvTime(activity: ProductEditActivity) = TimePickerCreator(activity)()
/**
 * This is suspend because initPicker is, so it can only be called from a coroutine or another
 * suspend function.
 */
suspend fun initPickerAction(activity: ProductEditActivity) = InitPickerCoroutine(activity).initPicker()

/**
 * This is the same set of names for ProductEditActivity2, each backed by a separate helper class.
 */
fun createTypeSelector(activity: ProductEditActivity2) = TypeSelectorPopup(activity)()
fun createWarehouseSelector(activity: ProductEditActivity2) = WarehouseSelectorPopup(activity)()
fun createCategorySelector(activity: ProductEditActivity2) = CategorySelectorLambda(activity)()
fun createCategorySelector2(activity: ProductEditActivity2) = CategorySelector2Lambda(activity)()
fun createDelaySelector(activity: ProductEditActivity2) = DelaySelectorLambda(activity)()
fun createStateSelector(activity: ProductEditActivity2) = StateSelectorFactory(activity)()
fun createPvTime(activity: ProductEditActivity2) = PvTimePickerFactory(activity)()
suspend fun initPickerData(activity: ProductEditActivity2) = PickerInitializer(activity).initPicker()

package com.norrefen.livemall.entity

/**
 * The shop application made by the first opening step; its id goes to the next step.
 */
data class Step(
    var id: String? = null
)

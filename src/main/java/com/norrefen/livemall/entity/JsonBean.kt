package com.norrefen.livemall.entity

/**
 * One province of assets/province.json for the region pickers: its cities, each with its areas.
 */
data class JsonBean(
    var name: String = "",
    var cityList: List<City> = listOf()
) {
    data class City(
        var name: String = "",
        var area: List<String> = listOf()
    )
}

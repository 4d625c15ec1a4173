package com.velmedex.ticket.domain

import com.chad.library.adapter.base.entity.SectionEntity

/** A city of the list in assets/city.json; code is the ticket server's city code. */
data class CityData(val name: String, val code: String, val pinyin: String)

/** A searched route, kept in the history. */
data class Route(val start: CityData, val end: CityData)

/** A row of the city list: a header with the pinyin initial, or a city. */
class CityDataSection : SectionEntity<CityData> {
    constructor(header: String) : super(true, header)
    constructor(city: CityData) : super(city)
}

/*
 * Message classes posted on EventBus between screens: the picked city, the search parameters, the
 * train opened for detail, and the filter groups and choices sent to the filter screen and back.
 */
package com.velmedex.ticket.event

import com.velmedex.ticket.domain.CityData
import com.velmedex.ticket.domain.TicketBean

/**
 * isStart comes from CityActivity's is_start extra.
 */
class CityEvent(val city: CityData, val isStart: Boolean)

class FindTicketParamsEvent(val date: String, val startCode: String, val endCode: String, val startName: String, val endName: String)

class TrainScheduleDetailEvent(val ticket: TicketBean.ListBeanX)

class ConditionEvent(val filter: List<TicketBean.FilterBeanX.FilterBean>)

/** Option ids: the current choices, schedule -> filter; confirmed ones come back as SelConditionResultEvent. */
class SelConditionEvent(val selStart: List<String>, val selEnd: List<String>, val selType: List<String>, val selSeat: List<String>)

class SelConditionResultEvent(val selStart: List<String>, val selEnd: List<String>, val selType: List<String>, val selSeat: List<String>)

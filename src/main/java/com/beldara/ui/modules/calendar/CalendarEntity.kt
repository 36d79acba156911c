/*
 * Declares CalendarEntity, an empty class with no members.
 */
package com.beldara.ui.modules.calendar

class CalendarEntity

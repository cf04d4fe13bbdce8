/*
 * Data class holding a paging flag plus a page index and a page size.
 */
package com.bririlia.fish.model.request

data class CourseListRequestBody(var isPage: Boolean, var PageIndex: Int, var PageSize: Int)

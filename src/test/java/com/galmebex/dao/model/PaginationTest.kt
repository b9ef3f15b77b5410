/*
 * Checks Pagination's paging flags on a default instance and on instances that Gson parses from
 * the snake_case fields the server sends.
 */
package com.galmebex.dao.model

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PaginationTest {

    /**
     * Builds a page the way a server reply would carry it.
     */
    private fun page(current: Int, total: Int) =
        Gson().fromJson("""{"current_page":$current,"total_pages":$total}""", Pagination::class.java)

    @Test
    fun pagingRules() {
        // not fetched yet: the first page may be asked for
        Pagination().let {
            assertTrue(it.isNextPageAvailable)
            assertEquals(1, it.nextPage())
            assertTrue("0 of 0 also counts as last", it.isLastPage)
            assertFalse(it.isFirstPage)
        }
        page(1, 3).let {
            assertTrue(it.isFirstPage)
            assertTrue(it.isNextPageAvailable)
            assertFalse(it.isLastPage)
            assertEquals(2, it.nextPage())
        }
        page(3, 3).let {
            assertFalse(it.isNextPageAvailable)
            assertTrue(it.isLastPage)
        }
        // Page 1 of 0 offers no next page, though page 1 of 3 does.
        page(1, 0).let {
            assertFalse("a server with no pages", it.isNextPageAvailable)
            assertTrue(it.isLastPage)
        }
    }
}

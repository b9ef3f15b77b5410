/*
 * Declares Offers, an empty search model class with no fields or behavior.
 */
package com.galmebex.dao.model.search

class Offers

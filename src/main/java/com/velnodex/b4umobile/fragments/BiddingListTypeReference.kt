package com.velnodex.b4umobile.fragments

import com.fasterxml.jackson.core.type.TypeReference
import com.velnodex.b4umobile.models.BiddingObj

/**
 *
 * Data type utility for generic response instantiation
 */
internal class BiddingListTypeReference : TypeReference<List<BiddingObj>>()

package com.taldalia.avatar.cardpool.model;

/**
 * What the server hands back with a page of recommendations (timestamp, returnParam), sent again
 * to ask for the next page: the paging fields of a LeftPageResponse.
 */
public class RecommendTransInfo extends LeftPageResponse {
}

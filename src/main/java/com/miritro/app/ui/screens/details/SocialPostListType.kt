/*
 * Gson type token for deserializing a list of CommunityPost.
 */
package com.miritro.app.ui.screens.details

import com.miritro.app.models.CommunityPost
import com.google.gson.reflect.TypeToken

class SocialPostListType : TypeToken<List<CommunityPost>>()

package com.miritro.app.models

/** A backend payload. No code in the build reads its fields yet. */
class CommentLikeResult

package com.calnovo.sdk.presentation.download.event

// The SDK stand-in's download events, posted on the default EventBus.

data class DownloadIssueStartedEvent(val issueId: Int)

data class DownloadProgressEvent(val issueId: Int, val issuePercent: Int)

data class DownloadIssueCompletedEvent(val issueId: Int)

data class DownloadIssueStoppedEvent(val issueId: Int)

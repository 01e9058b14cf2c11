package com.edu.samaj.roomDatabaseFiles

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "MyBookmarkedNews")
data class BookmarksNews(
    @ColumnInfo(name = "Nid") var Nid: String,
    @ColumnInfo(name = "NewsHeading") var NewsHeading: String,
    @ColumnInfo(name = "NewsAuthorName") var NewsAuthorName: String,
    @ColumnInfo(name = "NewsImage") var NewsImage: String,
    @ColumnInfo(name = "NewsDate") var NewsDate: String,
    @ColumnInfo(name = "VideoUrl") var VideoUrl: String,

    ){
    /**
     * Left at 0, the key makes Room assign a new id on insert; Nid is not unique, so adding one
     * Nid twice stores two rows.
     */
    @PrimaryKey(autoGenerate = true)
    var InternalNewsId = 0L
}

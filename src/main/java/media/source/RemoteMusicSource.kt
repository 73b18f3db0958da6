/*
 * Loads songs for a path from MediaDataStore and serves them through the iterator. load calls
 * loadSongs, which maps each PlayItem to metadata, stores the list back in MediaDataStore and
 * merges each item's bundle into its description extras. state starts at 2, then becomes 3 or 4
 * after a load.
 */
package media.source

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import app.media.MediaDataStore
import app.mapping.MediaMetadataMapper
import app.model.PlayItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class RemoteMusicSource(  private val context : Context ) : AbstractMusicSource() {


    private val sourceName = "MySource"


    /**
     * Stays empty until a load assigns it, and the iterator walks whatever list was last assigned.
     */
    private var songs = emptyList<MediaMetadataCompat>()



    init {

        state = 2
    }

    /**
     * 返回列表的迭代器
     */
    override fun iterator(): Iterator<MediaMetadataCompat> {
        return songs.iterator()
    }

    override suspend fun load(path: String ) {

        //已经加载过了
        if ( state == 3 ) {
            // Once state is 3, later calls return at once even with a different path; after an
            // empty load the state is 4, so a later call tries again.
            return
        }

        //开始加载
        this.songs =  loadSongs( path )

        // An empty result sets 4, and one or more songs sets 3.
        state = if ( songs.isEmpty() ) 4 else 3

    }

    suspend fun loadSongs( path: String ) :  List<MediaMetadataCompat> = coroutineScope {

      val items = mutableListOf<PlayItem>()

      // Reading the data and building the metadata run on the IO dispatcher, and the block's last
      // value is the returned list.
      withContext(Dispatchers.IO) {

          //读取指定路径的数据
          val data = MediaDataStore.buildPlayList( path )
          if ( data.isNotEmpty() ) {
              items.addAll( data )
          }

          //设置内存中的数据
          val list = items.map { item ->
              MediaMetadataMapper.populate(MediaMetadataCompat.Builder(), item).apply {
                  putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, item.image)
                  putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, item.image)
              }.build()
          }

          //更新到内存
          MediaDataStore.setMediaItems( list )

          for ( item in list ) {

              item.apply {

                  // The safe call skips items whose description has no extras bundle.
                  description.extras?.putAll ( bundle )
              }

          }

          list
      }
    }


}

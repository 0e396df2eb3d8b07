package dino.banch.utils

import android.util.Log

class HttpToHttpsUtil {

    companion object {

        @JvmField
        val TAG = "TAG_STRING"

        @JvmStatic
        fun httpToHttps (httpUrl:String):String {
            var httpUrl=httpUrl;
            val list = httpUrl.split ("//")


           if (list!=null&&list.size>=2&&"http:"==list[0]){
               // Only the leading scheme changes; later "http:" text stays.
               httpUrl=httpUrl.replaceFirst ("http:","https:")
               Log.d("banc","httpToHttps: to _httpUrl $httpUrl")
           }
            return httpUrl
           }
    }
}

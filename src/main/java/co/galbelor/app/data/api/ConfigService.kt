/*
 * Retrofit endpoint fetching the JSON configuration as an untyped key-value map.
 */
package co.galbelor.app.data.api

import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET

interface ConfigService {

    @GET("config/realistico.json")
    fun getConfig(): Single<Map<String, Any>>
}

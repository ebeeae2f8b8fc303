/*
 * Activity that shows the activity_test_retrofit layout and holds a helper that fetches mobile
 * certificates through RetrofitHelper's shared instance and CertificateApi.
 */
package ir.co.quaberex.dastine

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ir.co.quaberex.dastine.model.webservice.CertificateApi
import ir.co.quaberex.dastine.model.webservice.RetrofitHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TestRetrofit : AppCompatActivity() {

    private fun getCertificate(queryMap: HashMap<String, String>) {
        val retrofitInstance = RetrofitHelper.getInstance().create(CertificateApi::class.java)
        // GlobalScope runs the request outside the activity's lifecycle, so it keeps going after
        // the activity is destroyed.
        GlobalScope.launch {
            // Every exception, including one from a null body or an empty certList, is caught and
            // discarded with no feedback.
            try {
                val res = retrofitInstance.getAllMobileCert(queryMap)
                if (res != null) {
                    if (res.body()!!.isSuccess) {
                        "Cert result: ${res.body()!!.certList[0] as String}"
                    }
                }
                res.body().toString()
            } catch (e: Exception) {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_retrofit)
        val queryMap: HashMap<String, String> = HashMap()
    }
}

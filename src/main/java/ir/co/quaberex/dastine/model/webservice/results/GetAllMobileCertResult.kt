package ir.co.quaberex.dastine.model.webservice.results

data class GetAllMobileCertResult(
    val IsSuccess:Boolean ,
    val CertList: List<String> ,
    val ErrorCode : Int,
    val ErrorMessage : String)

/*
 * Declares the HTTP endpoints of a course, exam and notice backend as a Retrofit interface.
 * RetrofitHelper.server builds the implementation at runtime, and each method returns an RxJava
 * Observable of BaseResponse that Gson fills with the typed payload. A request is sent only when
 * the Observable is subscribed, and a second subscription sends it again. Except for doPwdLogin,
 * doSend, doCodeLogin, doSchoolList, doRegister and doImagePWD, every call takes the token as an
 * explicit Authorization header argument, so callers must pass it each time. Parameters go in the
 * URL query string even on POST, and only the three multipart uploads carry a body.
 */
package com.bririlia.fish.net

import com.bririlia.fish.model.base.BaseResponse
import com.bririlia.fish.model.response.CourseListResponse
import com.bririlia.fish.model.response.ExamContentResponse
import com.bririlia.fish.model.response.ExamDetailResponse
import com.bririlia.fish.model.response.ExamListResponse
import com.bririlia.fish.model.response.IDCardResponse
import com.bririlia.fish.model.response.ImgResponse
import com.bririlia.fish.model.response.LastAndBestResponse
import com.bririlia.fish.model.response.LiveListResponse
import com.bririlia.fish.model.response.LoginResponseBody
import com.bririlia.fish.model.response.NoticeListResponse
import com.bririlia.fish.model.response.ProofResponse
import com.bririlia.fish.model.response.ProvinceResponse
import com.bririlia.fish.model.response.SchoolListResponse
import com.bririlia.fish.model.response.StudyListResponse
import com.bririlia.fish.model.response.UserDetailResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Every path starts with "/", so Retrofit resolves it from the host root and drops any path
 * segment in the base URL set in RetrofitHelper.
 */
interface ApiService {

    /**
     * Retrofit URL-encodes both credential strings and puts them in the query string of this POST,
     * so the request has no body.
     */
    @POST("/api/User/Login")
    fun doPwdLogin(
            @Query("loginName") loginName: String,
            @Query("pwd") pwd: String
    ): Observable<BaseResponse<LoginResponseBody>>

    /**
     * The payload is typed Any, so Gson yields whatever JSON shape arrives (maps, lists or
     * primitives), and callers should not rely on its structure.
     */
    @GET("/api/User/CreateCode")
    fun doSend(
            @Query("phoneNum") phoneNum: String
    ): Observable<BaseResponse<Any>>


    /**
     * The query key is capitalised "Code", while "phoneNum" matches doSend. The result has the
     * same LoginResponseBody type as doPwdLogin.
     */
    @POST("/api/User/LoginByCode")
    fun doCodeLogin(
            @Query("phoneNum") phoneNum: String,
            @Query("Code") code: String
    ): Observable<BaseResponse<LoginResponseBody>>


    @GET("/api/User/CheckUpdateUser")
    fun doCheckEdit(@Header("Authorization") Authorization: String): Observable<BaseResponse<String>>

    /**
     * Sent without a token; the Boolean isPage is written into the URL as the text true or false.
     */
    @GET("/api/SchoolStudent/querySchoolList")
    fun doSchoolList(
            @Query("schoolname") schoolname: String,
            @Query("pwd") pwd: String,
            @Query("isPage") ispage: Boolean
    ): Observable<BaseResponse<MutableList<SchoolListResponse>>>

    /**
     * All ten arguments are query parameters of the POST. Sex is an Int sent as decimal text, and
     * the rest are Strings.
     */
    @POST("/api/User/Reg")
    fun doRegister(
            @Query("schoolid") schoolid: String,
            @Query("schoolname") schoolname: String,
            @Query("LoginName") LoginName: String,
            @Query("FullName") FullName: String,
            @Query("IDcard") IDcard: String,
            @Query("AvatarCheck") AvatarCheck: String,
            @Query("Avatar") Avatar: String,
            @Query("Pwd") Pwd: String,
            @Query("Sex") Sex: Int,
            @Query("PhoneNum") PhoneNum: String
    ): Observable<BaseResponse<LoginResponseBody>>


    /**
     * The Kotlin parameter is checkPicPath, but the wire key is checkPic. Renaming the parameter
     * changes nothing on the wire; only the annotation string does.
     */
    @POST("/api/Course/CheckFace")
    fun doCheckFace(
            @Query("checkPic") checkPicPath: String,
            @Query("videoId") videoId: String,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<Boolean>>

    @GET("/api/User/GetIndexImgArr")
    fun doGetHomeImg(
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<MutableList<ImgResponse>>>

    /**
     * Returns a single NoticeListResponse, the same type as each item of doGetNoticeList.
     */
    @GET("/api/Notice/LastNotice")
    fun doGetFirstNotice(
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<NoticeListResponse>>


    @GET("/api/StdRecord/GetStudentCertificate")
    fun doGetProof(
            @Query("userId") userId: String,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<ProofResponse>>

    @GET("/api/Notice/getList")
    fun doGetNoticeList(
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<MutableList<NoticeListResponse>>>

    /**
     * Query keys are sent exactly as written, so this "Id" and the "id" in doGetExamDetail must
     * keep their casing.
     */
    @GET("/api/Notice/getNotice")
    fun doGetNoticeDetail(
            @Query("Id") id: String,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<NoticeListResponse>>


    /**
     * Same endpoint as doRealExam, but the payload is left untyped (Any), while doRealExam asks
     * Gson for a list of ExamContentResponse.
     */
    @POST("/api/Course/GetSubjectList")
    fun GetSubjectList(
            @Query("videoId") videoId: String,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<Any>>

    /**
     * If the payload is not a JSON array, Gson parsing fails and the Observable emits an error
     * instead of a response.
     */
    @POST("/api/Course/GetSubjectList")
    fun doRealExam(
            @Query("videoId") videoId: String,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<MutableList<ExamContentResponse>>>


    @Multipart
    @POST("/api/Upload/OnPost")
    fun doImage(@Header("Authorization") head:String, @Part file: MultipartBody.Part):Observable<BaseResponse<String>>

    /**
     * answer travels as one query value, so its whole content lengthens the URL of this POST.
     */
    @POST("/api/Course/SubmitSubjects")
    fun doSubmitVideoExam(
            @Query("answer") answer: String,
            @Query("courseId") courseId: String,
            @Query("subCourseId") subCourseId: String,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<String>>


    @GET("/api/Receipt/CheckPay")
    fun checkPay(
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<Boolean>>

    /**
     * Shares the isPage/PageIndex/PageSize trio with doGetLiveList and the four course-list calls.
     * The Ints are sent as decimal text.
     */
    @GET("/api/Exam/GetExamList")
    fun doGetExamList(
            @Query("isPage") ispage: Boolean,
            @Query("PageIndex") pageindex: Int,
            @Query("PageSize") pagesize: Int,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<MutableList<ExamListResponse>>>


    @GET("/api/User/GetUser")
    fun doGetUserDetail(
            @Query("Id") Id: String,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<UserDetailResponse>>

    /**
     * Both keys are lower case here, unlike the capitalised "ExamId" in doExam.
     */
    @GET("/api/ExamUser/GetExamUserByLastAndBest")
    fun doGetLastAndBest(
            @Query("examid") examid: String,
            @Query("userid") userid: String,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<LastAndBestResponse>>

    /**
     * Returns the same ExamContentResponse list type as doRealExam, but from the BeginExam path.
     */
    @POST("/api/Exam/BeginExam")
    fun doExam(
            @Query("ExamId") ExamId: String,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<MutableList<ExamContentResponse>>>

    /**
     * The Kotlin parameter is Id, but the key sent is lower-case "id".
     */
    @GET("/api/ExamUser/GetExamUser")
    fun doGetExamDetail(
            @Query("id") Id: String,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<ExamDetailResponse>>

    /**
     * Takes one exam_user_subject_id and answer pair per call, so several answers need several
     * requests.
     */
    @POST("/api/Exam/SubmitSubject")
    fun doSubmitOne(
            @Query("exam_user_subject_id") exam_user_subject_id: String,
            @Query("answer") answer: String,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<Any>>

    /**
     * Takes only the exam_user_id and the token, and returns the payload as a String.
     */
    @POST("/api/Exam/SubmitExam")
    fun doSubmitExam(
            @Query("exam_user_id") exam_user_id: String,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<String>>

    @GET("/api/Live/GetList")
    fun doGetLiveList(
            @Query("isPage") ispage: Boolean,
            @Query("PageIndex") pageindex: Int,
            @Query("PageSize") pagesize: Int,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<MutableList<LiveListResponse>>>

    /**
     * Calls the same path as doSearchCourseList, but without the name filter.
     */
    @GET("/api/Course/GetCourseList")
    fun doGetCourseList(
            @Query("isPage") ispage: Boolean,
            @Query("PageIndex") pageindex: Int,
            @Query("PageSize") pagesize: Int,
            @Query("types") types: Int,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<MutableList<CourseListResponse>>>


    /**
     * Same GET as doGetCourseList plus a name query. Retrofit appends query parameters in
     * declaration order, so name comes first in the URL.
     */
    @GET("/api/Course/GetCourseList")
    fun doSearchCourseList(
            @Query("name") name: String,
            @Query("isPage") ispage: Boolean,
            @Query("PageIndex") pageindex: Int,
            @Query("PageSize") pagesize: Int,
            @Query("types") types: Int,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<MutableList<CourseListResponse>>>


    @GET("/api/Course/GetMyCourse")
    fun doGetMyCourseList(
            @Query("isPage") ispage: Boolean,
            @Query("PageIndex") pageindex: Int,
            @Query("PageSize") pagesize: Int,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<MutableList<CourseListResponse>>>

    @GET("/api/Course/GetTop")
    fun doGetHomeList(
            @Query("isPage") ispage: Boolean,
            @Query("PageIndex") pageindex: Int,
            @Query("PageSize") pagesize: Int,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<MutableList<CourseListResponse>>>


    /**
     * Both identifiers are query values of a GET, and the result is a list of StudyListResponse.
     */
    @GET("/api/Course/GetSubList")
    fun doGetStudyList(
            @Query("userId") userId: String,
            @Query("courseId") courseId: String,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<MutableList<StudyListResponse>>>

    /**
     * stdtime is a String, so the caller chooses its format, and over is sent as true or false.
     */
    @POST("/api/StdRecord/Std")
    fun doStudy(
            @Query("courseid") courseid: String,
            @Query("subcourseid") subcourseid: String,
            @Query("stdtime") stdtime: String,
            @Query("over") over: Boolean,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<Any>>


    @GET("/api/City/GetProvint")
    fun doGetProvince(
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<MutableList<ProvinceResponse>>>


    /**
     * Reuses ProvinceResponse for its items and takes the parent identifier under the key "ID".
     */
    @GET("/api/City/GetCity")
    fun doGetCity(
            @Query("ID") id: String,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<MutableList<ProvinceResponse>>>

    @GET("/api/User/GetCertificateUrl")
    fun doProofUrl(
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<String>>

    /**
     * Sends userId, courseId and subcourseId as query values; the Any payload carries no typed
     * result.
     */
    @POST("/api/StdRecord/SetVedioOver")
    fun doVideoOver(
            @Query("userId") userId: String,
            @Query("courseId") courseId: String,
            @Query("subcourseId") subcourseId: String,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<Any>>

    @GET("/api/User/GetAboutUrl")
    fun doInfo(
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<String>>

    /**
     * Sends the whole user record as 26 query values plus the token. The signature has no
     * defaults, so every field must be supplied on each save.
     */
    @POST("/api/User/Save")
    fun doSaveUser(
            @Query("schoolid") schoolid: String,
            @Query("schoolname") schoolname: String,
            @Query("ID") ID: String,
            @Query("Avatar") Avatar: String,
            @Query("FullName") FullName: String,
            @Query("Sex") Sex: Int,
            @Query("Birthday") Birthday: String,
            @Query("LoginName") LoginName: String,
            @Query("Pwd") Pwd: String,
            @Query("LastLogin") LastLogin: String,
            @Query("PersonID") PersonID: String,
            @Query("UserType") UserType: String,
            @Query("PhoneNum") PhoneNum: String,
            @Query("IDcard") IDcard: String,
            @Query("AvatarCheck") AvatarCheck: String,
            @Query("Enabled") Enabled: Boolean,
            @Query("CreateDate") CreateDate: String,
            @Query("Creater") Creater: String,
            @Query("Updater") Updater: String,
            @Query("UpdaterDate") UpdaterDate: String,
            @Query("province") province: String,
            @Query("city") city: String,
            @Query("area") area: String,
            @Query("address") address: String,
            @Query("village") village: String,
            @Query("alladdress") alladdress: String,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<Any>>

    @POST("/api/Upload/UploadForIDCard")
    @Multipart
    fun doIDImage(@Header("Authorization") head:String, @Part file: MultipartBody.Part): Observable<BaseResponse<IDCardResponse>>

    /**
     * All three strings are query values of the POST, and the result is a Boolean payload.
     */
    @POST("/api/User/RestPwd")
    fun doChangePwd(
            @Query("idcard") idcard: String,
            @Query("pwd") pwd: String,
            @Query("facePath") facePath: String,
            @Header("Authorization") Authorization: String
    ): Observable<BaseResponse<Boolean>>

    /**
     * The only upload without an Authorization header. The pwd query value goes in the URL
     * alongside the multipart body.
     */
    @Multipart
    @POST("/api/Upload/OnPostAsyncPwd")
    fun doImagePWD(@Query("pwd")pwd:String, @Part file: MultipartBody.Part):Observable<BaseResponse<String>>


}

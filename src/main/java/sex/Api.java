/*
 * Declares the client's remote calls, each an annotated method whose @POST value is ROUTE plus a
 * path. Callers get the implementation through oracle() and pass a listener whose onBefore,
 * onResult, onError, onConnection and onRetry callbacks receive the outcome. The second argument,
 * where present, is a model object sent as JSON or, for uploads, a multipart map. Every method
 * returns a Rest, and most take the same Filter type for list queries.
 */
package sex;

import java.util.HashMap;

import sex.lib.oracle.Rest;
import sex.lib.oracle.interfaces.ApiAttributes;
import sex.lib.oracle.interfaces.ResultClass;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.model.Auth;
import sex.model.Comment;
import sex.model.Content;
import sex.model.Filter;
import sex.model.Payment;
import sex.model.Quiz;
import sex.model.Ticket;
import sex.model.User;

public interface Api extends ApiAttributes {
    /**
     * ROUTE ends in a slash, so every path below is appended without a leading one; it must stay a
     * compile-time constant to be usable inside the annotations.
     */
    String ROUTE = "https://api.sampleapp.example/";

    @POST(ROUTE + "user/register")
    Rest register(ResultInterface listener, @JSON Auth post);

    @POST(ROUTE + "user/verify")
    Rest verify(ResultInterface listener, @JSON Auth post);

    @POST(ROUTE + "user/login")
    Rest login(ResultInterface listener, @JSON Auth post);

    /**
     * Four methods send no body: getUser, getSocials, getStats and readTickets.
     */
    @POST(ROUTE + "user/getProfile")
    Rest getUser(ResultInterface listener);

    @POST(ROUTE + "setting/getInfo")
    Rest getInfo(ResultInterface listener, @JSON Filter filter);

    @POST(ROUTE + "social/getList")
    Rest getSocials(ResultInterface listener);

    @POST(ROUTE + "setting/getRepo")
    Rest getRepo(ResultInterface listener, @JSON Filter filter);

    @POST(ROUTE + "user/edit")
    Rest setProfile(ResultInterface listener, @JSON User user);

    @POST(ROUTE + "content/getList")
    Rest getContents(ResultInterface listener, @JSON Filter filter);

    @POST(ROUTE + "content/getFavorites")
    Rest getFavorites(ResultInterface listener, @JSON Filter filter);

    /**
     * The method name and the path differ here, as they also do for uploadResult; keep both names
     * when searching for a route.
     */
    @POST(ROUTE + "content/getRoot")
    Rest getPurchasable(ResultInterface listener, @JSON Content content);

    @POST(ROUTE + "content/getOne")
    Rest getContent(ResultInterface listener, @JSON Content content);

    @POST(ROUTE + "content/setState")
    Rest setState(ResultInterface listener, @JSON Content content);

    @POST(ROUTE + "content/getStats")
    Rest getStats(ResultInterface listener);

    @POST(ROUTE + "quiz/getList")
    Rest getQuizList(ResultInterface listener, @JSON Filter filter);

    @POST(ROUTE + "quiz/getOne")
    Rest getQuiz(ResultInterface listener, @JSON Quiz quiz);

    @POST(ROUTE + "quiz/calculateScore")
    Rest uploadResult(ResultInterface listener, @JSON Quiz quiz);

    @POST(ROUTE + "comment/getList")
    Rest getComments(ResultInterface listener, @JSON Filter filter);

    @POST(ROUTE + "comment/like")
    Rest likeComment(ResultInterface listener, @JSON Comment comment);

    @POST(ROUTE + "ticket/getAll")
    Rest getTickets(ResultInterface listener, @JSON Filter filter);

    /**
     * The only method whose listener is a ResultClass rather than a ResultInterface.
     */
    @POST(ROUTE + "ticket/readAll")
    Rest readTickets(ResultClass listener);

    @POST(ROUTE + "ticket/create")
    Rest createTicket(ResultInterface listener, @JSON Ticket ticket);

    @POST(ROUTE + "banner/getList")
    Rest getBanners(ResultInterface listener, @JSON Filter filter);

    @POST(ROUTE + "payment/create")
    Rest createPayment(ResultInterface listener, @JSON Payment payment);

    @POST(ROUTE + "payment/getTransactions")
    Rest getTransactions(ResultInterface listener, @JSON Filter filter);

    /**
     * Sends the map as multipart parts keyed by part name instead of a JSON model.
     */
    @POST(ROUTE + "file/upload")
    Rest uploadFile(ResultInterface listener, @MULTIPART HashMap<String, Object> part);
}

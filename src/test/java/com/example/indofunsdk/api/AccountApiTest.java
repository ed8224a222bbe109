/*
 * Logs in as a guest to get a user id, then calls four INDORequest account methods one at a time,
 * settling after each so the answers arrive in call order. It checks that requests are signed and
 * that each answer is the server's JSON, including a refusal with status 0.
 */
package com.example.indofunsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belvaren.pnc.AppTestCase;
import com.belvaren.pnc.UACommunication;
import com.example.indofunsdk.base.INDOPlatformService;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountApiTest extends AppTestCase {

    @Test
    public void accountCallsAreSignedAndHandTheServersAnswerBack() throws Exception {
        launch();
        UACommunication.LoginSdk(11);
        settle();
        // loginResult is static SDK state, so the guest login above is what fills the user id
        // compared below.
        String userId = INDOPlatformService.loginResult.getData().getUser_id();
        List<String> answers = new CopyOnWriteArrayList<>();
        INDORequest.ResultCallBack collect = new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String result) {
                answers.add(result);
            }

            @Override
            public void onFailure(Exception e) {
                // A failure becomes a JSON string, so it still adds an entry and shows the
                // exception when the parsing or assertions below fail.
                answers.add("{\"failure\":\"" + e + "\"}");
            }
        };

        INDORequest.getUserProfileWithURL("users/me", collect);
        settle();
        INDORequest.linkAccountWithURL("users/me/connect", "google", "g-token", "hero@example.com", collect);
        settle();
        INDORequest.linkOfficialAccount("users/me/bind-official", "hero", "pw", collect);
        settle();
        // An empty password makes the server refuse with status 0 instead of binding.
        INDORequest.linkOfficialAccount("users/me/bind-official", "hero2", "", collect);
        settle();

        // A bad sign would be answered "Invalid sign" with status 0.
        assertNotNull(requests("GET", "users/me").get(0).params.get("sign"));
        // One answer per call; a missing callback would leave fewer than four.
        assertEquals(4, answers.size());
        JSONObject profile = new JSONObject(answers.get(0)), linked = new JSONObject(answers.get(1));
        JSONObject bound = new JSONObject(answers.get(2)), refused = new JSONObject(answers.get(3));
        assertEquals(userId, profile.getJSONObject("data").getString("user_id"));
        assertEquals("Account linked", linked.getString("message"));
        assertEquals("hero@example.com", linked.getJSONObject("data").getString("email"));
        assertEquals("Account bound", bound.getString("message"));
        assertEquals("hero", bound.getJSONObject("data").getString("username"));
        assertEquals(0, refused.getInt("status"));
        assertEquals("Username and password are required", refused.getString("message"));
    }
}

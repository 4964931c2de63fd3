/*
 * Web filter content categories. Each constant carries a fixed numeric id, from Uncategorized at 0
 * to WebHosting at 82. The ids run without gaps in declaration order, so each one now equals the
 * constant's ordinal. Because the ids are set explicitly, getId, not the ordinal, is the value to
 * rely on if constants are reordered or added.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.Nullable;

public enum Category {
    Uncategorized(0),
    RealEstate(1),
    ComputerAndInternetSecurity(2),
    FinancialServices(3),
    BusinessAndEconomy(4),
    ComputerAndInternetInfo(5),
    Auctions(6),
    Shopping(7),
    CultAndOccult(8),
    Travel(9),
    AbusedDrugs(10),
    AdultAndPornography(11),
    HomeAndGarden(12),
    Military(13),
    SocialNetworking(14),
    DeadSites(15),
    IndividualStockAdviceAndTools(16),
    TrainingAndTools(17),
    Dating(18),
    SexEducation(19),
    Religion(20),
    EntertainmentAndArts(21),
    PersonalSitesAndBlogs(22),
    Legal(23),
    LocalInformation(24),
    StreamingMedia(25),
    JobSearch(26),
    Gambling(27),
    Translation(28),
    ReferenceAndResearch(29),
    SharewareAndFreeware(30),
    PeertoPeer(31),
    Marijuana(32),
    Hacking(33),
    Games(34),
    PhilosophyAndPoliticalAdvocacy(35),
    Weapons(36),
    PaytoSurf(37),
    HuntingAndFishing(38),
    Society(39),
    EducationalInstitutions(40),
    OnlineGreetingCards(41),
    Sports(42),
    SwimsuitsAndIntimateApparel(43),
    Questionable(44),
    Kids(45),
    AbortionProChoice(46),
    PersonalStorage(47),
    AbortionProLife(48),
    KeyloggersAndMonitoring(49),
    SearchEngines(50),
    InternetPortals(51),
    WebAdvertisements(52),
    IMClient(53),
    InternetTelephonyClient(54),
    WebBasedEmail(55),
    MalwareSites(56),
    PhishingAndOtherFrauds(57),
    ProxyAvoidanceAndAnonymizers(58),
    SpywareAndAdware(59),
    Music(60),
    Government(61),
    Nudity(62),
    NewsAndMedia(63),
    ComputerNews(64),
    ContentDeliveryNetworks(65),
    InternetCommunications(66),
    BotNets(67),
    Abortion(68),
    HealthAndMedicine(69),
    ConfirmedSPAMSources(70),
    SPAMURLs(71),
    UnconfirmedSPAMSources(72),
    OpenHTTPProxies(73),
    DynamicallyGeneratedContent(74),
    ParkedDomains(75),
    AlcoholAndTobacco(76),
    PrivateIPAddresses(77),
    ImageAndVideoSearch(78),
    FashionAndBeauty(79),
    RecreationAndHobbies(80),
    MotorVehicles(81),
    WebHosting(82);

    /**
     * The constructor sets the id and it never changes. Renaming a constant keeps its id, and a
     * new constant needs a number not yet used.
     */
    private final int id;

    Category(final int id) {
        this.id = id;
    }

    /**
     * Hands the possibly null name to EnumUtils.parseEnum and returns its Optional, so callers
     * must handle the absent case. Nothing in this enum maps an id back to a constant.
     */
    public static Optional<Category> forName(@Nullable final String name) {
        return EnumUtils.parseEnum(Category.class, name);
    }

    public int getId() {
        return id;
    }
}
